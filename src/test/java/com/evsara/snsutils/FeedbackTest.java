package com.evsara.snsutils;

import static com.evsara.apphelper.GameTestSupport.gameGot;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.toplib.R;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

/** The feedback screen, feedback from the game, the reply query, error reports and e-mail to support. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/** Waits for the game activity to start this activity class or a chooser for this action, and returns that intent. */
	static Intent nextStarted(Activity game, String wanted) {
		// A single-element array lets the lambda store the match.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains every activity started since the last call; intents that match neither check
			// are dropped, so a later call cannot find them.
			for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null;) {
				Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
				// A chooser carries the real intent in EXTRA_INTENT and is matched by that
				// intent's action; any other intent is matched by its component class name. For
				// example, a chooser wrapping ACTION_SEND matches "android.intent.action.SEND".
				if (wanted.equals(inner != null ? inner.getAction() : next.getComponent().getClassName()))
					return (found[0] = inner != null ? inner : next) != null;
			}
			return false;
		}, 10000);
		// The result of waitFor is ignored; this check fails the test, naming what was wanted,
		// once the 10000 ms wait runs out.
		assertTrue("no " + wanted + " started", found[0] != null);
		return found[0];
	}

	@Test
	public void feedbackScreenSendsTheTextAndTheReplyReachesTheGame() throws Exception {
		StandInServer server = GameTestSupport.server();
		Activity game = GameTestSupport.startGame().get();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		helper.sendFeedback();
		Intent open = nextStarted(game, SNSFeedbackActivity.class.getName());
		Activity screen = Robolectric.buildActivity(SNSFeedbackActivity.class, open).setup().get();

		// Send with no text: the player is asked for more words and nothing is sent.
		screen.findViewById(R.id.send).performClick();
		assertEquals("Please type more words.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) screen.findViewById(R.id.feedback)).setText("The level 3 timer is too short");
		screen.findViewById(R.id.send).performClick();
		// The callback carries the server's reply: success "1" and id "1" for the first stored
		// feedback.
		assertTrue(waitFor(() -> gameGot("petGameFeedCallBack(1, \"{\"success\":\"1\",\"id\":\"1\"}\")"), 10000));
		Map<String, String> stored = server.records("feedback").get(0);
		assertEquals("The level 3 timer is too short", stored.get("message"));
		assertEquals(SNSConfigManager.getConfigManager().getCurrentUserID(), stored.get("userID"));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you very much for your recommendation, we will keep working to improve our game!",
				shadowOf(thanks).getMessage().toString());
		// The negative button closes the thank-you dialog, and the screen then finishes within
		// 1000 ms.
		thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(screen::isFinishing, 1000));

		// The game sends feedback itself, then asks for the support team's reply.
		helper.sendFeedback("Please add more puzzles");
		// The second stored feedback gets id 2, which comes back as the second argument and is
		// what queryFeedback asks for below.
		assertTrue(waitFor(() -> gameGot("sendEmailReslut(1, 2)"), 10000));
		assertEquals("Please add more puzzles", server.records("feedback").get(1).get("message"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != thanks && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The reply for id 2 carries 50 gold, 5 gems and the text; they come back in userData next
		// to the original message.
		server.replyToFeedback("2", 50, 5, "More are coming next week");
		helper.queryFeedback("2");
		assertTrue(waitFor(() -> gameGot("queryFeedbackCallback(1, \"{\"userData\":[{\"id\":\"2\",\"message\":\"Please add more puzzles\","
				+ "\"gold\":50,\"gem\":5,\"text\":\"More are coming next week\"}]}\")"), 10000));

		// A recorded error goes to postError.php and the record is cleared once the server has it.
		helper.setErrorFileRecord("save failed at level 3");
		helper.sendErrorMessage();
		// An empty record shows that the helper cleared it after the server accepted the report.
		assertTrue(waitFor(() -> "".equals(helper.getErrorFileRecord()), 10000));
		List<Map<String, String>> errors = server.records("errorMessages");
		// The server keeps the message URL-encoded, so it is decoded before comparing.
		assertEquals("save failed at level 3", URLDecoder.decode(errors.get(errors.size() - 1).get("message"), "UTF-8"));
	}

	@Test
	public void aReplyWithoutSuccessOrIdIsAFailure() throws Exception {
		StandInServer server = GameTestSupport.server();
		Activity game = GameTestSupport.startGame().get();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		// The screen's feedback is turned down without a "success" field: the player may retry
		server.replies.put("postAdvise.php", new JSONObject().put("error", "busy"));
		helper.sendFeedback();
		Activity screen = Robolectric.buildActivity(SNSFeedbackActivity.class, nextStarted(game, SNSFeedbackActivity.class.getName())).setup().get();
		((EditText) screen.findViewById(R.id.feedback)).setText("The level 3 timer is too short");
		screen.findViewById(R.id.send).performClick();
		// The failure reaches the game as gameFeedCallBack(0), and the screen offers a retry
		// instead of closing.
		assertTrue(waitFor(() -> gameGot("gameFeedCallBack(0)"), 10000));
		assertEquals("Send content failed, retry?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The game's own feedback is turned down without an id
		server.replies.put("postAdvise.php", new JSONObject().put("success", 0));
		helper.sendFeedback("Please add more puzzles");
		// With success 0 and no id, the id argument of the result is -1.
		assertTrue(waitFor(() -> gameGot("sendEmailReslut(0, -1)"), 10000));
	}

	@Test
	public void mailGoesToSupportAndToTheGamesRecipient() throws Exception {
		Activity game = GameTestSupport.startGame().get();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		helper.writeEmailToSupport();
		Intent mail = nextStarted(game, Intent.ACTION_SEND);
		// writeEmailToSupport fills in the recipient and a subject that starts with the UID label;
		// sendEmail below copies its subject, body and recipient into the intent as given.
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Puzzles Support - UID:"));

		helper.sendEmail("My best score", "I scored 5000 points!", "friend@example.com", null);
		mail = nextStarted(game, Intent.ACTION_SEND);
		assertEquals("friend@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("My best score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I scored 5000 points!", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
