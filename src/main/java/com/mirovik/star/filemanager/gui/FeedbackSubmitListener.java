/*
 * Handles the feedback dialog's submit button. It reads the content, email and QQ fields, trims
 * each one and Base64-encodes every non-empty value. It then joins them into a form-style body for
 * the activity's submitFeedback. Blank content only shows a toast and sends nothing.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.Base64Encoder;
import com.mirovik.star.filemanager.util.Strings;

final class FeedbackSubmitListener implements DialogInterface.OnClickListener
{
    final PickFileManagerActivity activity;
    private final EditText contentInput;
    private final EditText emailInput;
    private final EditText qqInput;
   
    FeedbackSubmitListener(PickFileManagerActivity activity, EditText contentInput, EditText emailInput, EditText qqInput)
    {
        this.activity = activity;
        this.contentInput = contentInput;
        this.emailInput = emailInput;
        this.qqInput = qqInput;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        String contentStr = this.contentInput.getText().toString().trim();
        
        // Content is checked after trimming, so input made only of spaces counts as empty.
        if (Strings.isEmpty(contentStr))
        {
        	Toast.makeText(this.activity.getBaseContext(), R.string.please_enter_the_feedback_content, Toast.LENGTH_SHORT).show();
        }
        else
        {
            StringBuffer body = new StringBuffer();
            // getBytes() uses the platform default charset, so the encoded bytes depend on the
            // device.
            String base64Content = Base64Encoder.encode(contentStr.getBytes());
            // For content "a" with both optional fields blank, the body becomes
            // "feedbackcontent=<encoded a>&email=&qq=".
            body.append("feedbackcontent=").append(base64Content).append("&");
            String emailStr = this.emailInput.getText().toString().trim();
            body.append("email=");
            
            if (!Strings.isEmpty(emailStr))
            {
                String base64Email = Base64Encoder.encode(emailStr.getBytes());
                body.append(base64Email).append("&");
            }else{
            	// A blank email still closes its pair with "&", so "qq=" always starts a separate
            	// pair.
            	body.append("&");
            }
            body.append("qq=");
          
            String qqStr = this.qqInput.getText().toString().trim();
          
            if (!Strings.isEmpty(qqStr))
            {
                String base64QQ = Base64Encoder.encode(qqStr.getBytes());
                body.append(base64QQ);
            }
            this.activity.submitFeedback(body);
        }
    }
}
