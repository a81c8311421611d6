/*
 * Checks the mail that the feedback screen sends. send() fills the address and suggestion fields,
 * clicks send, and unwraps the mail intent from the chooser the screen starts; it returns null
 * when nothing was started. The tests prepare the log folder on disk beforehand, because sending
 * merges those files into one attachment and removes the sources.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** The screen as the home page's wheel starts it. */
    private static FeedbackActivity open() {
        // setup() runs create, start and resume, so the screen is live when this returns.
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private static Intent send(FeedbackActivity feedback, String message) {
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("me@host.example");
        ((EditText) feedback.findViewById(R.id.feedback_suggestion_et)).setText(message);
        feedback.findViewById(R.id.send_butn).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sendMailsTheSuggestionWithTheLogsMergedIntoOneFile() throws Exception {
        // Removing the key brings back the default, under which the log is attached.
        SharedPrefsUtil.remove("feedback_with_system_log");
        File dir = new File(MediaFiles.getLogDir()), trace = new File(dir, "trace");
        // Removes a merged file left from an earlier run, so its content cannot satisfy this
        // test's checks.
        new File(dir, "milero_error_log.txt").delete();
        trace.mkdirs();
        Files.write(new File(dir, "crash.txt").toPath(), "crash".getBytes());
        // Four trace files are written in order t1 to t4, and only the newest three, t2 to t4, are
        // expected in the merge.
        for (String n : new String[] { "t1", "t2", "t3", "t4" })
            Files.write(new File(trace, n).toPath(), n.getBytes());

        Intent mail = send(open(), "Nice app");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("T#me@host.example#1139#contact from product# Suggestion for MileRo",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is a file uri, so its path leads to the merged log on disk.
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String merged = new String(Files.readAllBytes(log.toPath()));
        // Each log file, and the newest three of each folder, then the sources are gone.
        assertTrue(merged.contains("crash====") && merged.contains("t4====") && merged.contains("t2===="));
        assertFalse(merged.contains("t1"));
        // After sending, both the loose log file and the trace folder are gone.
        assertFalse(new File(dir, "crash.txt").exists() || trace.exists());
    }

    @Test
    public void emptyMessageIsRefusedAndTheLogGoesOnlyWhenTicked() throws Exception {
        FeedbackActivity feedback = open();
        // With an empty suggestion the send button is disabled, and clicking it anyway starts no
        // chooser.
        assertFalse(feedback.findViewById(R.id.send_butn).isEnabled());
        assertNull(send(feedback, ""));

        ((CheckBox) feedback.findViewById(R.id.attach_log_checkbox)).setChecked(false);
        // Unticking is remembered, so a newly opened screen shows the box unticked and sends
        // without a log.
        feedback = open();
        assertFalse(((CheckBox) feedback.findViewById(R.id.attach_log_checkbox)).isChecked());
        assertNull(send(feedback, "Hi").getParcelableExtra(Intent.EXTRA_STREAM));

        // A log folder that can't be listed: the mail goes without a log.
        SharedPrefsUtil.remove("feedback_with_system_log");
        File dir = new File(MediaFiles.getLogDir()), moved = new File(dir.getPath() + ".old");
        // The folder is moved aside and a plain file takes its name, so the folder can't be
        // listed. Both steps are undone at the end so later tests find the folder again.
        assertTrue(dir.renameTo(moved) && dir.createNewFile());
        assertNull(send(open(), "Hi").getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(dir.delete() && moved.renameTo(dir));
    }
}
