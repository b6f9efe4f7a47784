/*
 * One activity hosts every account screen. On creation it presets result 15012 and registers an
 * "Activity_Close" callback, which sets the result code and Intent a screen hands it and finishes
 * on the UI thread; onDestroy removes that callback again. An Intent with the fragment extra gets
 * a FrameLayout container and a single fragment. Otherwise the UI type extra picks Compose content
 * driven by the login view model, which wraps the email view model, or by the account view model.
 * Either way the last entry of a view model's screen stack decides what is drawn. open builds the
 * Intent, runs it through JoypleProxyActivity and turns the result code, or the error extras, into
 * a JoypleResult.
 */
package com.galvano.platform.account.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galvano.platform.R
import com.galvano.platform.account.JoypleUIType
import com.galvano.platform.account.ui.common.BaseFragment
import com.galvano.platform.account.ui.common.FragmentType
import com.galvano.platform.account.ui.common.JoypleActivity
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.accountsetting.ScreenState
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountDeleteScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountEmailJoinScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountEmailPwChangeScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountLinkerScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.AccountSettingScreen
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeData
import com.galvano.platform.account.ui.compose.accountsetting.subscreen.EmailChangeState
import com.galvano.platform.account.ui.compose.login.FacebookLoginScreen
import com.galvano.platform.account.ui.compose.login.LoginScreen
import com.galvano.platform.account.ui.compose.login.LoginViewModel
import com.galvano.platform.account.ui.compose.login.email.EmailScreen
import com.galvano.platform.account.ui.compose.login.email.EmailViewModel
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.ActivityData
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.fragment.JoypleDeleteAccountFragment
import com.galvano.platform.account.ui.fragment.JoypleFacebookRestrictionFragment
import com.galvano.platform.common.JoypleLoadingManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The account screens' host. By its Intent it shows the login screens (LoginScreen, the email flow,
 * the Facebook notice) or the account setting screens in Compose, after their view models' stacks,
 * under a title bar; or one of the account fragments. A screen closes it through the
 * "Activity_Close" callback with its result code (15010 logged in, 15021 logged in with Facebook
 * alone, 15004 withdrawn); back or close from the first screen gives 15012.
 */
class JoypleAccountActivity : JoypleActivity() {
    /**
     * Backs flagStartSync and flagEndSync: compareAndSet lets one caller in until flagEndSync
     * clears it, so a second quick tap gets false and is turned away.
     */
    private val busy = AtomicBoolean(false)
    /**
     * Set only on the fragment path; on the Compose path it stays null, so setMainVisibility does
     * nothing there.
     */
    private var container: View? = null
    private val emailViewModel: EmailViewModel by viewModels()
    /**
     * The factory hands this activity's own emailViewModel to LoginViewModel, so the login screens
     * and the email screen share one instance, and both live as long as the activity's view model
     * store.
     */
    private val loginViewModel: LoginViewModel by viewModels {
        viewModelFactory { initializer { LoginViewModel(emailViewModel) } }
    }
    private val accountViewModel: AccountViewModel by viewModels()

    /**
     * Only meaningful when the fragment extra is present; an absent extra falls back to deletion,
     * and an unknown name makes valueOf throw IllegalArgumentException.
     */
    override val mainFragment: FragmentType
        get() = FragmentType.valueOf(intent.getStringExtra(EXTRA_FRAGMENT) ?: FragmentType.JOYPLE_DELETE_ACCOUNT.name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JoypleLoadingManager.GetInstance().setRunJoypleUI(true)
        // Preset so that a finish without a close callback still reports 15012, the same code the
        // title bar's close button sends.
        setResult(15012)
        // Data that is not an ActivityData is ignored; posting to the UI thread lets a screen fire
        // this callback from any thread.
        CallbackManager.registerCallback("Activity_Close") { data ->
            val close = data as? ActivityData ?: return@registerCallback
            runOnUiThread {
                setResult(close.resultCode, close.intent)
                finish()
            }
        }

        // The fragment path returns early, so no Compose content and no back callback are set up
        // for it.
        if (intent.hasExtra(EXTRA_FRAGMENT)) {
            // generateViewId gives the container made in code an id that no layout id uses.
            container = FrameLayout(this).apply { id = View.generateViewId() }
            setContentView(container)
            setContentViewId(container!!.id)
            // Any fragment type other than deletion opens the Facebook restriction fragment; open
            // only ever sets these two.
            addFragment(if (mainFragment == FragmentType.JOYPLE_DELETE_ACCOUNT) JoypleDeleteAccountFragment(this) else JoypleFacebookRestrictionFragment(this))
            return
        }

        // A missing extra opens the login screens.
        val uiType = JoypleUIType.valueOf(intent.getIntExtra(EXTRA_UI_TYPE, JoypleUIType.LOGIN_UI.loginUIType))
        // GUEST_ACCOUNT_LINK_UI uses the account content too, but its stack starts at Linker
        // instead of Main.
        val isAccount = uiType == JoypleUIType.ACCOUNT_SETTING_UI || uiType == JoypleUIType.GUEST_ACCOUNT_LINK_UI
        if (uiType == JoypleUIType.GUEST_ACCOUNT_LINK_UI) accountViewModel.startWith(ScreenState.Linker)
        // Always enabled, so system back goes to the current view model's screenBack and never
        // finishes the activity directly.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isAccount) accountViewModel.screenBack() else loginViewModel.screenBack()
            }
        })
        // isAccount is fixed once in onCreate, so the content branch never switches while this
        // activity lives.
        setContent {
            JoypleTheme {
                Column(Modifier.fillMaxSize().background(LocalAppColors.current.default.background)) {
                    if (isAccount) AccountContent(accountViewModel) else LoginContent(this@JoypleAccountActivity, loginViewModel, emailViewModel)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the key here stops the callback from holding this activity after it is
        // destroyed.
        CallbackManager.unregisterCallback("Activity_Close")
    }

    /**
     * A fragment's own back goes through the same dispatcher as system back.
     */
    override fun fragmentPushBack() = onBackPressedDispatcher.onBackPressed()

    // one fragment shows at a time; the fragment manager keeps the one it replaced
    override fun fragmentOnStart(fragment: BaseFragment?) {}

    override fun setMainVisibility(visible: Int) {
        container?.visibility = visible
    }

    /**
     * Returns true only if no other caller holds the flag; the holder must call flagEndSync, or
     * every later start is refused.
     */
    override fun flagStartSync(): Boolean = busy.compareAndSet(false, true)

    override fun flagEndSync() = busy.set(false)

    // a fragment that is done closes the screens with the result it set
    override fun fragmentFinish(fragment: BaseFragment) = finish()

    override fun fragmentSwitch(newFragment: BaseFragment) = switchFragment(newFragment)

    companion object {
        // Extra keys; open sets exactly one of them per Intent.
        private const val EXTRA_UI_TYPE = "joyple_ui_type"
        private const val EXTRA_FRAGMENT = "joyple_fragment"

        /**
         * Opens the screens of uiType (the withdrawal fragment for null) and hands the result code
         * they close with to callback; closed by an error, the result fails with that error.
         */
        @JvmStatic
        fun open(activity: Activity, uiType: JoypleUIType?, callback: IJoypleResultCallback<Int>) {
            val intent = Intent(activity, JoypleAccountActivity::class.java)
            // A null type opens the deletion fragment, FACEBOOK_RESTRICTION_LINK_UI the
            // restriction fragment, and any other type the Compose screens with its loginUIType
            // code.
            when (uiType) {
                null -> intent.putExtra(EXTRA_FRAGMENT, FragmentType.JOYPLE_DELETE_ACCOUNT.name)
                JoypleUIType.FACEBOOK_RESTRICTION_LINK_UI -> intent.putExtra(EXTRA_FRAGMENT, FragmentType.JOYPLE_FACEBOOK_RESTRICTION.name)
                else -> intent.putExtra(EXTRA_UI_TYPE, uiType.loginUIType)
            }
            JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    callback.onResult(
                        if (data?.hasExtra("error_code") == true) {
                            // Missing or empty error_data gives null; text that is not valid JSON
                            // makes the JSONObject constructor throw inside this listener.
                            val errorData = data.getStringExtra("error_data")?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
                            JoypleResult.GetFailResult(data.getIntExtra("error_code", 0), data.getStringExtra("error_msg"), errorData)
                        } else {
                            // The closing code becomes the content, e.g. 15010 after a login or
                            // 15012 after close.
                            JoypleResult.GetSuccessResult(resultCode)
                        }
                    )
                }
            })
        }
    }
}

/** The title bar: back while the screen below can be gone back to, the title, and close (15012). */
@Composable
private fun TitleBar(title: String, enableBack: Boolean, onBack: () -> Unit) {
    val colors = LocalAppColors.current.title
    val dimensions = LocalAppDimensions.current.common.title
    Row(
        Modifier.fillMaxWidth().height(dimensions.heightSize).background(colors.background),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A square slot the height of the bar stays even when back is hidden, so the title stays
        // centered.
        Box(Modifier.size(dimensions.heightSize), contentAlignment = Alignment.Center) {
            if (enableBack) {
                Image(painterResource(R.drawable.btn_back), "Back", Modifier.size(dimensions.btnsize).clickable(onClick = onBack),
                    colorFilter = ColorFilter.tint(colors.text))
            }
        }
        // weight(1f) gives the title all the width between the two square slots.
        Text(title, Modifier.weight(1f), style = LocalAppTypography.current.title, textAlign = TextAlign.Center, maxLines = 1)
        Box(Modifier.size(dimensions.heightSize), contentAlignment = Alignment.Center) {
            // Close sends 15012 with no Intent through the same callback the screens use, so the
            // activity finishes with that code.
            Image(painterResource(R.drawable.title_close), "Close",
                Modifier.size(dimensions.btnsize).clickable { CallbackManager.triggerCallback("Activity_Close", ActivityData(15012, null)) },
                colorFilter = ColorFilter.tint(colors.text))
        }
    }
}

@Composable
private fun LoginContent(activity: Activity, loginViewModel: LoginViewModel, emailViewModel: EmailViewModel) {
    // collectAsState recomposes this content whenever the title, the back flag or the stack
    // changes.
    val title by loginViewModel.titleText.collectAsState()
    val enableBack by loginViewModel.enableBack.collectAsState()
    val stack by loginViewModel.screenStack.collectAsState()
    // Here the back arrow follows the view model's enableBack flag, while AccountContent derives
    // it from the stack size.
    TitleBar(title, enableBack, loginViewModel::screenBack)
    // last() throws on an empty list, so the login view model's stack must always hold at least
    // one screen.
    when (stack.last()) {
        // The provider the user picks on the main screen goes to loginViewModel.login together
        // with this activity.
        LoginScreen.Main -> LoginScreen(loginViewModel = loginViewModel) { loginViewModel.login(activity, it) }
        LoginScreen.EmailLogin -> EmailScreen(model = emailViewModel)
        LoginScreen.FacebookLogin -> FacebookLoginScreen(loginViewModel = loginViewModel)
    }
}

@Composable
private fun AccountContent(model: AccountViewModel) {
    val title by model.titleText.collectAsState()
    val stack by model.screenStack.collectAsState()
    // Back shows only with a screen below, e.g. a stack of Main then Linker has size 2.
    TitleBar(title, stack.size > 1, model::screenBack)
    val modifier = Modifier.fillMaxSize().padding(LocalAppDimensions.current.common.account.subContentPadding)
    // Both password steps carry the email; step one checks the current password, and step two asks
    // for the new one with the earlier password passed along.
    when (val screen = stack.last()) {
        ScreenState.Main -> AccountSettingScreen(modifier, model)
        ScreenState.Linker -> AccountLinkerScreen(modifier, model)
        ScreenState.EmailJoin -> AccountEmailJoinScreen(modifier, model)
        ScreenState.Delete -> AccountDeleteScreen(modifier, model)
        is ScreenState.EmailPwChange1 -> AccountEmailPwChangeScreen(modifier, model, EmailChangeData(screen.email, EmailChangeState.CheckPw))
        is ScreenState.EmailPwChange2 ->
            AccountEmailPwChangeScreen(modifier, model, EmailChangeData(screen.email, EmailChangeState.NewPw, screen.prePassword))
    }
}
