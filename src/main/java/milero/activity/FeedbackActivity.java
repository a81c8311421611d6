/*
 * Collects a suggestion and an optional contact address and hands them to an email app through a
 * send chooser. The send button is enabled only while the suggestion text is non-empty. A click
 * checks the network, reads the log-attach preference and calls sendFeedbackEmail. That method may
 * attach a file that createLogFile merges from the log directory and then reuses for a day.
 */
package milero.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.util.FileUtils;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;
import com.util.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import milero.hd.R;
import milero.share.net.ShareHelper;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher
{
    private EditText emailField;
    private EditText suggestionField;
    private CheckBox attachLogCheckBox;
    private Button sendButton;
    private ImageButton backButton;
    
    
    private void sendFeedbackEmail(String customerEmail, String message, boolean attachLog)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The subject embeds the entered address between fixed markers, and the message/rfc822
        // type limits the chooser to mail handlers.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
        
        StringBuffer subject = new StringBuffer();
        subject.append("T#").append(customerEmail).append("#1139#contact from product# Suggestion for MileRo");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("message/rfc822");
        
        if (attachLog) {
            File log = createLogFile();
            // Attached only when createLogFile returns a file that exists.
            if (log != null && log.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(log));
            }
        }
        
        intent = Intent.createChooser(intent, getResources().getString(R.string.setting_feedback));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            showToast(R.string.setting_no_mail_client);
        }
    }
    
    private void initViews()
    {
        emailField = ((EditText)findViewById(R.id.feedback_email_et));
        suggestionField = ((EditText)findViewById(R.id.feedback_suggestion_et));
        suggestionField.addTextChangedListener(this);
        attachLogCheckBox = ((CheckBox)findViewById(R.id.attach_log_checkbox));
        // The checkbox starts from "feedback_with_system_log" (default true); changes go to
        // FeedbackLogCheckListener.
        attachLogCheckBox.setChecked(SharedPrefsUtil.getBoolean("feedback_with_system_log", true));
        attachLogCheckBox.setOnCheckedChangeListener(new FeedbackLogCheckListener(this));
        
        backButton = ((ImageButton)findViewById(R.id.back_butn));
        backButton.setOnClickListener(this);
        sendButton = ((Button)findViewById(R.id.send_butn));
        // Disabled until afterTextChanged sees text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
    }
    
    // Merges the log files (for sub folders the last three names) into one file, reused for a day
    private File createLogFile() {
    	// The merged file path is the log dir string with the file name appended directly. The
    	// file is reused while it is under a day old; otherwise it is rebuilt, and null is
    	// returned when there is nothing to merge.
    	String crashLogPath = MediaFiles.getLogDir();
        File crashLogFile = new File(crashLogPath + "milero_error_log.txt");
        boolean isCrashFileExpired = crashLogFile.exists() && System.currentTimeMillis() - crashLogFile.lastModified() >= DateUtils.DAY_IN_MILLIS;
        if ((!crashLogFile.exists()) || (isCrashFileExpired))
        {
        	ArrayList<File> crashLogList = new ArrayList();
            File crashLogFolder = new File(MediaFiles.getLogDir());
            File[] logFiles = crashLogFolder.listFiles();
            // A null directory listing is treated as empty.
            for (File file : logFiles != null ? logFiles : new File[0])
            {
                if (file.isFile()) {
                	// Every top-level file is taken except the merged file itself.
                	if (!file.equals(crashLogFile)) crashLogList.add(file);
                } else {
                    String[] fileNames = file.list();
                    Arrays.sort(fileNames);
                    int length = fileNames.length;
                    // For a subfolder, the names are sorted and the last three taken, highest
                    // first. With five names this gives indices 4, 3, 2; with two names, 1 and 0,
                    // because the i >= 0 check skips -1.
                    for (int i = length - 1; i > length - 4; i--) {
                        if (i >= 0) {
                        	crashLogList.add(new File(file.getAbsoluteFile() + File.separator + fileNames[i]));
                        }
                    }
                }
            }
            
            if (crashLogList.size() != 0)
            {
                FileWriter crashFileWriter = null;
                try
                {
                	// Opened in append mode, so a rebuilt file keeps its older content and the
                	// newer logs follow it.
                	crashFileWriter = new FileWriter(crashLogFile, true);
                    for (File crashLog : crashLogList) {
                        FileInputStream input = null;                            
                        try
                        {
                        	input = new FileInputStream(crashLog);
                            byte[] buffer = new byte[8192];
                            for (;;)
                            {
                                // Each file is copied in 8192-byte chunks and ends with a
                                // separator line once read returns 0 or -1.
                                int realLength = input.read(buffer);
                                if (realLength <= 0)
                                {
                                	crashFileWriter.write("============================================");
                                    break;
                                }
                                String logContent = new String(buffer, 0, realLength);
                                crashFileWriter.write(logContent);
                            }
                        }
                        catch (Exception e)
                        {
                            // An error while reading one file is printed, and the loop moves on to
                            // the next file.
                            e.printStackTrace();
                        }
                        finally
                        {
                            if (input != null)
                            {
                                input.close();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (crashFileWriter != null) {
                        try
                        {
                        	crashFileWriter.flush();
                        	crashFileWriter.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // After a merge, every other entry in the log dir is deleted, so the next rebuild
                // starts from newer logs only.
                for (File crashFile : new File(MediaFiles.getLogDir()).listFiles()) {
                    if (!crashFile.getAbsolutePath().equals(crashLogFile.getAbsolutePath())) {
                        FileUtils.deletePath(crashFile.getAbsolutePath());
                    }
                }
                return crashLogFile;
            }
            return null;
        }
        return crashLogFile;
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        // Any non-empty text, even whitespace alone, enables sending.
        if (s.toString().equals("")) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back_butn: 
            finish();
            break;
        case R.id.send_butn: 
            String editTextStr = suggestionField.getText().toString();
            // Empty text does nothing.
            if ((editTextStr != null) && (!editTextStr.equals("")))
            {
                int networkType = ShareHelper.getNetworkType(this);
                // Network type 0 shows a toast and sends nothing.
                if (networkType == 0)
                {
                    ToastHelper.show(this, R.string.share_network_unavailable, Toast.LENGTH_LONG);
                }
                else
                {
                    // The saved preference is read here, not the checkbox state itself.
                    boolean attachLog = SharedPrefsUtil.getBoolean("feedback_with_system_log", true);
                    sendFeedbackEmail(emailField.getText().toString(), editTextStr, attachLog);
                }
            }
            break;
        default:
            break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
