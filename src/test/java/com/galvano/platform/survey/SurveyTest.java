/*
 * Drives the survey feature end to end under Robolectric: surveys are put into SurveyApi for the
 * game, opened through Joyple.ShowSurvey, and taken in SurveyActivity and its portrait or
 * landscape sheet dialogs by clicking their views. The helpers wait through TestSdk.await for a
 * dialog or view to show before using it, so each step acts on what is on screen. Answers are kept
 * in SurveyApi.answers under "char-" plus the game code, the character set in start(), which is
 * how tests check a submit and fake an earlier answer. Status events are collected in order and
 * some tests compare the whole list at the end.
 */
package com.galvano.platform.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvano.backend.CommonApi;
import com.galvano.backend.SurveyApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.survey.model.Survey;
import com.galvano.platform.survey.model.SurveyDetail;
import com.galvano.platform.survey.ui.SurveyActivity;
import com.galvano.platform.survey.ui.SurveyDialogLandscape;
import com.galvano.platform.survey.ui.SurveyDialogPortrait;
import com.galvano.platform.survey.util.SurveyAlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * Statuses in the order the listener gets them; the asserts compare the whole list with
     * assertEquals, so any extra or missing status fails the test.
     */
    private final List<JoypleStatusManager.Status> statuses = new CopyOnWriteArrayList<>();
    private CommonApi.Game game;
    private Activity gameActivity;

    @Before
    public void start() throws Exception {
        // Each test gets its game and SDK init, English texts and a character before it runs; the
        // expected strings such as "(Required)" and "Your answers have been submitted." are the
        // English ones.
        game = TestSdk.game();
        gameActivity = TestSdk.activity();
        TestSdk.init(gameActivity, game);
        Joyple.SetLanguage("en");
        // The character id "char-" + game.code is the key SurveyApi stores answers under, and the
        // tests read and write it under that key.
        Joyple.SetGameCharacter("char-" + game.code, "Hero", "s1", "Server 1", 10, "");
        Joyple.SetStatusListener(statuses::add);
    }

    /**
     * A survey of the game: a required radio question with "other", an optional checkbox question
     * (2 at most) and a required long text, listed out of order.
     */
    private String add(String name, String orientation, String display, String end) throws Exception {
        // The id joins the name to the game code, so one test can add several surveys, such as
        // "open" and "ended", without their ids clashing.
        String id = name + game.code;
        // The JSON is written with single quotes and each ' then becomes ", so no text inside may
        // hold an apostrophe; questions are listed 13, 11, 12 while their sort orders put them as
        // Colour?, Modes?, Why?, the order every sheet test relies on.
        SurveyApi.addSurvey(game.code, end, ("{'survey_id':'" + id + "','description':'Tell us','theme_type':'light',"
                + "'reward':{'name':'Gems','description':'100 gems','usage_instructions':'See the mailbox'},"
                + "'orientation_type':'" + orientation + "','question_display_type':'" + display + "','questions':["
                + "{'question_id':13,'question':'Why?','question_type':'text_long','sort_order_number':3,'is_required':true},"
                + "{'question_id':11,'question':'Colour?','question_type':'radio_button','sort_order_number':1,'is_required':true,"
                + "'is_user_input':true,'options':[{'option_id':1,'option_text':'Red','sort_order_number':1},"
                + "{'option_id':2,'option_text':'Blue','sort_order_number':2}]},"
                + "{'question_id':12,'question':'Modes?','question_type':'checkbox','sort_order_number':2,'max_choice_count':2,"
                + "'options':[{'option_id':5,'option_text':'Duel','sort_order_number':1},{'option_id':6,'option_text':'Raid',"
                + "'sort_order_number':2},{'option_id':7,'option_text':'Siege','sort_order_number':3}]}]}").replace('\'', '"'));
        // The id is returned so callers can open, load or look up answers of this survey.
        return id;
    }

    private String add(String orientation, String display) throws Exception {
        // Shorthand with the name "s" and an end in 2099, so the survey is still open when the
        // test runs.
        return add("s", orientation, display, "2099-01-01T00:00:00Z");
    }

    /** Opens the survey as a game does, and starts the activity that asks for. */
    private SurveyActivity open(String id) {
        // ShowSurvey starts an activity from the game activity instead of showing anything in
        // place.
        Joyple.ShowSurvey(gameActivity, id);
        // The started intent is taken from the shadow and SurveyActivity is built from it with
        // setup(), which takes it through create, start and resume as the system would.
        return Robolectric.buildActivity(SurveyActivity.class, shadowOf(gameActivity).getNextStartedActivity()).setup().get();
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // The supplier gives the latest dialog only once it is of the asked type and showing, so
        // an older or hidden dialog is never returned.
        return type.cast(TestSdk.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Dialog dialog, int id) {
        return TestSdk.await(() -> {
            View view = dialog.findViewById(id);
            // A view that exists but is not shown, as on another page of the sheet, is passed
            // over, so callers act only on the visible page.
            return view != null && view.isShown() ? (T) view : null;
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        view(dialog, id).performClick();
        // Waiting on a supplier that is true at once lets the work the click started settle before
        // the next step reads the screen.
        TestSdk.await(() -> true);
    }

    /** Answers the three questions a page at a time: Blue, nothing, a text; the last Next submits, and is off while it does. */
    private static void answer(Dialog sheet) {
        ((RadioGroup) view(sheet, R.id.rb)).getChildAt(1).performClick();
        // The first Next leaves Colour? with Blue chosen.
        click(sheet, R.id.btn_next);
        // The second Next passes Modes? with nothing checked, which works because that question is
        // optional.
        click(sheet, R.id.btn_next);
        ((TextView) view(sheet, R.id.et)).setText("Fun");
        View next = view(sheet, R.id.btn_next);
        // On the last page Next submits the survey.
        next.performClick();
        // The button is checked right after the click, before the await lets the submit finish, so
        // it must be off while the submit runs.
        assertFalse(next.isEnabled());
        TestSdk.await(() -> true);
    }

    /** The survey as the SDK loads it. */
    private Survey load(String id) {
        // getSurveyData answers through a Kotlin callback that must return Unit; the result is
        // kept here and awaited since it arrives later.
        AtomicReference<JoypleResult<Survey>> survey = new AtomicReference<>();
        SurveyService.GetInstance().getSurveyData(gameActivity, id, result -> {
            survey.set(result);
            return Unit.INSTANCE;
        });
        // Only the content is returned; a failed load fails the test through the await or the null
        // content.
        return TestSdk.await(survey::get).getContent();
    }

    @Test
    public void listHasTheGamesOpenSurveysTheCharacterHasNotAnswered() throws Exception {
        // Three surveys: one open, one ended in 2020, and one already answered by the character;
        // the list must hold only the open one.
        String open = add("open", "vertical", "single", "2099-01-01T00:00:00Z");
        add("ended", "vertical", "single", "2020-01-01T00:00:00Z");
        // An entry under the character key marks the survey answered; an empty JSONObject is
        // enough for that.
        SurveyApi.answers(add("joined", "vertical", "single", "2099-01-01T00:00:00Z")).put("char-" + game.code, new JSONObject());
        AtomicReference<JoypleResult<ArrayList<String>>> list = new AtomicReference<>();
        Joyple.RequestSurveyAvailableList(gameActivity, list::set);
        assertEquals(Collections.singletonList(open), TestSdk.await(list::get).getContent());
    }

    @Test
    public void detailHasDescriptionEndAndReward() throws Exception {
        String id = add("vertical", "single");
        AtomicReference<JoypleResult<SurveyDetail>> detail = new AtomicReference<>();
        Joyple.RequestSurveyDetail(gameActivity, id, detail::set);
        SurveyDetail content = TestSdk.await(detail::get).getContent();
        assertEquals("Tell us", content.getDescription());
        assertEquals("2099-01-01T00:00:00Z", content.getEndDate());
        assertEquals("Gems", content.getReward().getName());
        // as it goes into a bundle or an intent
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(content);
    }

    @Test
    public void portraitSheetShowsTheRewardThenOneQuestionAPage() throws Exception {
        open(add("vertical", "single"));
        Dialog sheet = dialog(SurveyDialogPortrait.class);
        // The portrait sheet opens on the reward page, showing the reward's name and description
        // before any question.
        assertEquals("Gems", text(sheet, R.id.tv_reward_name));
        assertEquals("100 gems", text(sheet, R.id.tv_reward_description));
        click(sheet, R.id.btn_start);
        // The count reads page over total: the first of the three questions.
        assertEquals("1/3", text(sheet, R.id.tv_count));
        // The title is the sort number, then the question, then "(Required)" for a required one;
        // portrait puts no space after the dot, while the landscape test expects "1. ".
        assertEquals("1.Colour?(Required)", text(sheet, R.id.tv_item_title));
        ((RadioGroup) view(sheet, R.id.rb)).getChildAt(0).performClick();
        click(sheet, R.id.btn_next);
        assertEquals("2/3", text(sheet, R.id.tv_count));
        click(sheet, R.id.btn_back);
        // Back from the second page returns to the first.
        assertEquals("1/3", text(sheet, R.id.tv_count));
        // Going back keeps the earlier choice: Red is still checked.
        assertTrue(((RadioButton) ((RadioGroup) view(sheet, R.id.rb)).getChildAt(0)).isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSheetTakesAndSubmitsTheSurvey() throws Exception {
        // "horizontal" with the land qualifier brings up the landscape sheet, whose reward page
        // starts with btn_reward_start instead of btn_start.
        String id = add("horizontal", "single");
        SurveyActivity activity = open(id);
        Dialog sheet = dialog(SurveyDialogLandscape.class);
        click(sheet, R.id.btn_reward_start);
        assertEquals("1. Colour?(Required)", text(sheet, R.id.tv_item_title));
        answer(sheet);
        assertEquals("Your answers have been submitted.", text(sheet, R.id.tv_complete_title));
        // The submit reached SurveyApi: the answers now hold an entry for the character.
        assertTrue(SurveyApi.answers(id).containsKey("char-" + game.code));
        // On the thanks page btn_start closes the survey and ends the activity.
        click(sheet, R.id.btn_start);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aTabletTurnedKeepsItsOneSheet() throws Exception {
        // A large screen in landscape with a "vertical" survey still shows the portrait sheet.
        SurveyActivity activity = open(add("vertical", "single"));
        dialog(SurveyDialogPortrait.class);
        RuntimeEnvironment.setQualifiers("+port");
        // The change is handed to the activity as a new Configuration from the resources updated
        // by setQualifiers.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        TestSdk.await(() -> true);
        // After turning, exactly one portrait sheet is showing, so the change does not add a
        // second sheet on top of the first.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SurveyDialogPortrait && d.isShowing()).count());
    }

    @Test
    public void aSheetOfItsOwnTakesTheSurveyAndAnswersItsCaller() throws Exception {
        // the sheet alone, and the one that would hand a whole-list survey over, without saved answers
        for (boolean backFlow : new boolean[] {false, true}) {
            // Each pass adds a survey with its own id, "ownfalse" or "owntrue", so the second pass
            // does not find the first one already answered.
            String id = add("own" + backFlow, "vertical", "single", "2099-01-01T00:00:00Z");
            AtomicReference<JoypleResult<Survey>> result = new AtomicReference<>();
            // The sheet is built directly from the loaded survey, outside SurveyActivity, and
            // reports its outcome to the given callback.
            SurveyDialogPortrait sheet = new SurveyDialogPortrait(gameActivity, load(id), false, backFlow, result::set);
            sheet.show();
            click(sheet, R.id.btn_start);
            assertEquals("1/3", text(sheet, R.id.tv_count));
            answer(sheet);
            assertEquals("Your answers have been submitted.", text(sheet, R.id.tv_complete_title));
            click(sheet, R.id.btn_start);
            // The button on the thanks page dismisses this sheet itself, since no activity is
            // there to finish.
            assertFalse(sheet.isShowing());
            // The caller's callback gets a success only after the survey is submitted and the
            // sheet is closed.
            assertTrue(TestSdk.await(result::get).isSuccess());
        }
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void introThenTheWholeListInTheActivity() throws Exception {
        // With display type "all" the intro is still a sheet, and the questions then appear
        // together in the activity's list.
        String id = add("vertical", "all");
        SurveyActivity activity = open(id);
        click(dialog(SurveyDialogPortrait.class), R.id.btn_start);
        RecyclerView list = TestSdk.await(() -> activity.findViewById(R.id.rv_contents));
        // The RecyclerView only binds rows that fit, so the tall h1500dp screen is what lets all
        // three questions be rows here; the supplier stays false until they are.
        TestSdk.await(() -> list.getChildCount() == 3);
        ((RadioGroup) list.getChildAt(0).findViewById(R.id.rb)).getChildAt(1).performClick();
        ((TextView) list.getChildAt(2).findViewById(R.id.et)).setText("Fun");
        // In this layout btn_start sends the answers; a confirm dialog follows, and its btn_single
        // completes the submit and finishes the activity.
        activity.findViewById(R.id.btn_start).performClick();
        click(dialog(SurveyAlertDialog.class), R.id.btn_single);
        assertTrue(SurveyApi.answers(id).containsKey("char-" + game.code));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionKindsCheckTheirAnswers() throws Exception {
        open(add("vertical", "single"));
        Dialog sheet = dialog(SurveyDialogPortrait.class);
        click(sheet, R.id.btn_start);
        // required radio: "other" needs its comment
        RadioGroup radios = view(sheet, R.id.rb);
        // is_user_input adds an "Other" radio after the two given options, so it is the third
        // child.
        assertEquals("Other", ((TextView) radios.getChildAt(2)).getText().toString());
        // Next is off while the required question has no answer.
        assertFalse(view(sheet, R.id.btn_next).isEnabled());
        radios.getChildAt(2).performClick();
        // Choosing Other brings up a comment field marked required.
        assertEquals("Other comments (Required)", text(sheet, R.id.tv_radio_required));
        assertFalse(view(sheet, R.id.btn_next).isEnabled());
        ((TextView) view(sheet, R.id.et_radio)).setText("Green");
        // Next turns on only once the comment has text.
        assertTrue(view(sheet, R.id.btn_next).isEnabled());
        click(sheet, R.id.btn_next);
        // optional checkbox, two at most
        assertTrue(view(sheet, R.id.btn_next).isEnabled());
        assertEquals("* Select up to 2", text(sheet, R.id.tv_choice_count));
        LinearLayout boxes = view(sheet, R.id.ll_checkboxs);
        // Tapping all three boxes checks at most two, as max_choice_count is 2.
        for (int i = 0; i < 3; i++) boxes.getChildAt(i).performClick();
        // The third tap is refused and its box stays unchecked.
        assertFalse(((CheckBox) boxes.getChildAt(2)).isChecked());
        click(sheet, R.id.btn_next);
        // required long text, on several lines
        TextView text = view(sheet, R.id.et);
        // A text_long question gets a multi-line text field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, text.getInputType());
        // The long text is required, so Next stays off while it is empty.
        assertFalse(view(sheet, R.id.btn_next).isEnabled());
        text.setText("Fun\nand more");
        assertTrue(view(sheet, R.id.btn_next).isEnabled());
    }

    @Test
    public void submitSendsEachQuestionsAnswerAndShowsTheThanks() throws Exception {
        String id = add("vertical", "single");
        SurveyActivity activity = open(id);
        Dialog sheet = dialog(SurveyDialogPortrait.class);
        click(sheet, R.id.btn_start);
        ((RadioGroup) view(sheet, R.id.rb)).getChildAt(2).performClick();
        ((TextView) view(sheet, R.id.et_radio)).setText("Green");
        click(sheet, R.id.btn_next);
        ((LinearLayout) view(sheet, R.id.ll_checkboxs)).getChildAt(1).performClick();
        click(sheet, R.id.btn_next);
        ((TextView) view(sheet, R.id.et)).setText("Fun");
        // On the last page the Next button reads "Submit".
        assertEquals("Submit", text(sheet, R.id.btn_next));
        click(sheet, R.id.btn_next);
        assertEquals("Your answers have been submitted.", text(sheet, R.id.tv_complete_title));
        // Choices go in sort order: the Other answer sends its comment as option_text with no
        // option id, the checkbox sends the ids checked (Raid is 6), and the long text sends its
        // text.
        assertEquals("[{\"question_id\":11,\"option_text\":\"Green\"},{\"question_id\":12,\"option_ids\":[6]},"
                + "{\"question_id\":13,\"option_text\":\"Fun\"}]", SurveyApi.answers(id).get("char-" + game.code).get("choices").toString());
        click(sheet, R.id.btn_start);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCheckboxQuestionWithNoLimitTakesAnyOfItsOptions() throws Exception {
        String id = "any" + game.code;
        // This survey has one checkbox question with no max_choice_count, so no limit applies to
        // it.
        SurveyApi.addSurvey(game.code, "2099-01-01T00:00:00Z", ("{'survey_id':'" + id + "','description':'Tell us','theme_type':'light',"
                + "'orientation_type':'vertical','question_display_type':'single','questions':[{'question_id':12,'question':'Modes?',"
                + "'question_type':'checkbox','sort_order_number':1,'options':[{'option_id':5,'option_text':'Duel','sort_order_number':1},"
                + "{'option_id':6,'option_text':'Raid','sort_order_number':2}]}]}").replace('\'', '"'));
        open(id);
        Dialog sheet = dialog(SurveyDialogPortrait.class);
        click(sheet, R.id.btn_start);
        LinearLayout boxes = view(sheet, R.id.ll_checkboxs);
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(1).performClick();
        // With no limit both options stay checked.
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(1)).isChecked());
        // With only one question, that page's Next submits at once.
        click(sheet, R.id.btn_next);
        assertEquals("Your answers have been submitted.", text(sheet, R.id.tv_complete_title));
        // Both option ids are sent, in option order: 5 then 6.
        assertEquals("[{\"question_id\":12,\"option_ids\":[5,6]}]", SurveyApi.answers(id).get("char-" + game.code).get("choices").toString());
    }

    @Test
    public void endedAndAlreadyAnsweredSurveysAreToldToThePlayerAndTheGame() throws Exception {
        SurveyActivity ended = open(add("ended", "vertical", "single", "2020-01-01T00:00:00Z"));
        Dialog alert = dialog(SurveyAlertDialog.class);
        // An ended survey opens an alert instead of the sheet.
        assertEquals("This survey has already ended.", text(alert, R.id.tv_title));
        click(alert, R.id.btn_single);
        // Closing that alert with btn_single finishes the activity.
        assertTrue(ended.isFinishing());

        String id = add("vertical", "single");
        // An entry under the character key makes the survey count as already answered.
        SurveyApi.answers(id).put("char-" + game.code, new JSONObject());
        open(id);
        assertEquals("Your answers have been submitted.", text(dialog(SurveyAlertDialog.class), R.id.tv_title));
        // The ended survey gives SURVEY_EXPIRED and the answered one SURVEY_ALREADY_JOINED;
        // neither sends SURVEY_START.
        assertEquals(Arrays.asList(JoypleStatusManager.Status.SURVEY_EXPIRED, JoypleStatusManager.Status.SURVEY_ALREADY_JOINED), statuses);
    }

    @Test
    public void leavingKeepsTheAnswersToResumeWith() throws Exception {
        String id = add("vertical", "single");
        SurveyActivity first = open(id);
        Dialog sheet = dialog(SurveyDialogPortrait.class);
        click(sheet, R.id.btn_start);
        ((RadioGroup) view(sheet, R.id.rb)).getChildAt(1).performClick();
        // Leaving mid-survey asks first, through an alert.
        click(sheet, R.id.btn_exit);
        // btn_left on that alert leaves the survey and finishes the activity; the Blue choice made
        // so far is kept.
        click(dialog(SurveyAlertDialog.class), R.id.btn_left);
        assertTrue(first.isFinishing());

        open(id);
        sheet = dialog(SurveyDialogPortrait.class);
        click(sheet, R.id.btn_start);
        // Opening the survey again and pressing start asks whether to resume the saved answers.
        Dialog resume = dialog(SurveyAlertDialog.class);
        assertEquals("Saved Survey Answers", text(resume, R.id.tv_title));
        // btn_right resumes: the saved choice is put back.
        click(resume, R.id.btn_right);
        assertTrue(((RadioButton) ((RadioGroup) view(sheet, R.id.rb)).getChildAt(1)).isChecked());
        // With the restored answer the required question counts as answered, so Next is on.
        assertTrue(view(sheet, R.id.btn_next).isEnabled());
        // Starting, leaving and starting again give START, CANCEL and START in that order.
        assertEquals(Arrays.asList(JoypleStatusManager.Status.SURVEY_START, JoypleStatusManager.Status.SURVEY_CANCEL,
                JoypleStatusManager.Status.SURVEY_START), statuses);
    }
}
