/*
 * The shared controls of the account and email screens: a filled button, a labelled text field with
 * an error line, and the text pieces (one line that shrinks to fit, one line cut with an ellipsis,
 * a bullet with a hanging indent, a text followed by an underlined link). Colours and styles come
 * from the theme's composition locals or the caller.
 */
package com.galvano.platform.account.ui.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography

/** A filled, rounded button with its text centred in textStyle. */
@Composable
fun CustomButton(
    modifier: Modifier = Modifier,
    text: String,
    background: Color,
    textStyle: TextStyle,
    cornerRadius: Dp = 4.dp,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = background),
        contentPadding = PaddingValues(horizontal = 8.dp)
    ) {
        Text(text = text, style = textStyle, textAlign = TextAlign.Center)
    }
}

/**
 * A one-line field titled label, masked for a password, with errorMessage under it. onFocusChanged
 * runs whenever the field gains or loses the focus, onDone on the keyboard's action key.
 */
@Composable
fun CustomTextField(
    label: String,
    isPassword: Boolean = false,
    value: String,
    errorMessage: String?,
    onValueChange: (String) -> Unit,
    focusRequester: FocusRequester,
    onFocusChanged: () -> Unit = {},
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    useAutoFocus: Boolean = false,
    onDone: () -> Unit = {}
) {
    val colors = LocalAppColors.current.component
    val typography = LocalAppTypography.current
    if (useAutoFocus) {
        LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { onFocusChanged() },
        textStyle = typography.editContents,
        label = { Text(label) },
        supportingText = errorMessage?.let { { Text(it, style = typography.editAlert) } },
        isError = errorMessage != null,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = keyboardOptions,
        keyboardActions = KeyboardActions { onDone() },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = colors.editTextBg,
            unfocusedContainerColor = colors.editTextBg,
            errorContainerColor = colors.editTextBg,
            focusedBorderColor = colors.editTitle,
            unfocusedBorderColor = colors.editTextBg,
            errorBorderColor = colors.editAlert,
            focusedLabelColor = colors.editTitle,
            unfocusedLabelColor = colors.editTextPlaceholder,
            errorLabelColor = colors.editAlert
        )
    )
}

/** One line whose font shrinks until the text fits its width. */
@Composable
fun AutoSizeText(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    BasicText(
        text = text,
        modifier = modifier,
        style = style,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(maxFontSize = style.fontSize)
    )
}

/** One line cut with an ellipsis; a tap runs onClick (callers show the whole text). */
@Composable
fun EllipsisClickableText(modifier: Modifier = Modifier, text: String, style: TextStyle, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = modifier.clickable(onClick = onClick),
        style = style,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/** A bullet, margin, then the text, whose further lines stay indented after the bullet. */
@Composable
fun BulletedText(text: String, textStyle: TextStyle, margin: Dp) {
    Row {
        Text(text = "•", style = textStyle)
        Spacer(Modifier.width(margin))
        Text(text = text, style = textStyle)
    }
}

/** normalText, then underlinedText underlined; a tap on either runs onClick. */
@Composable
fun StyledUnderlinedText(
    normalText: String,
    normalStyle: TextStyle,
    underlinedText: String,
    underlinedStyle: TextStyle,
    onClick: () -> Unit
) {
    Row(Modifier.clickable(onClick = onClick)) {
        Text(text = normalText, style = normalStyle)
        Spacer(Modifier.width(4.dp))
        Text(text = underlinedText, style = underlinedStyle.copy(textDecoration = TextDecoration.Underline))
    }
}
