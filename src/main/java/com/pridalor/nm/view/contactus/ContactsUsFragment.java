/*
 * Shows a contact screen whose labels, hints, phone number and mail addresses all come from a
 * single server message. When the view is created, it binds the widgets, sets the toolbar title
 * and enqueues the request. The response fills the views by fixed positions in a JSON array. It
 * also wires click handlers that open a phone or mail intent, with a body built from the typed
 * text and the user's id and name. A layout listener hides the bottom toolbar while the soft
 * keyboard is shown, and a failed request ends the progress state and shows an error dialog.
 */
package com.pridalor.nm.view.contactus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.ContactsUsMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contacts us Fragment
 */

public class ContactsUsFragment extends ExtFragment {

	/**
	 * Set only in onAttach when the context is a FragmentActivity; otherwise it stays null and is
	 * passed as null to every helper below.
	 */
	private FragmentActivity activity;
	/**
	 * Kept so onDestroy can stop a pending call; it is cleared there.
	 */
	private ServiceApiHelper serviceApiHelper;

	private View rlContentCallPhone, rlContentSendMail;

	private TextView tvTitleOfficeSuport, tvDescriptionOfficeSupport, tvCall, tvMail,
			tvTitleSamplingSupport, tvDescriptionSamplingSupport,
			tvDescriptionInputSamplingSupport, tvDescriptionInputSamplingSupport2, tvDescriptionInputSamplingSupport3,
			etIssueSamplingDescription3, tvTitleApplicationSupport,
			tvDescriptionApplicationSupport,
			tvDescriptionInputApplicationSupport;

	private EditText etIssueSamplingDescription, etIssueSamplingDescription2, etIssueApplicationDescription;

	private Button btnSubmitReportSamplingSupport,
			btnSubmitReportApplicationSupport;
	/**
	 * Filled from the response; setContactsUS hides the phone row or mail row when its value is
	 * still empty.
	 */
	private String phoneContact = "", mailContact = "", valueSamplingSupport = "", valueAppliSuport = "", objectToSamplingSupport = "", objectToApplicationSuport = "";
	
	private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
	/**
	 * Holds the last keyboard state seen, so shouldHideBottomToolbar runs only when the state
	 * changes, not on every layout pass.
	 */
	private boolean keyboardIsOpen=false;
	public String titleStr;

	public static ContactsUsFragment newInstance(){
		return new ContactsUsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// parentView must be set before bindingViews and the layout listener, since both read it.
		parentView = inflater.inflate(R.layout.fragment_contacts_us, container, false);

		// The progress state ends through onReady, in setContactsUS on success or in onFailure.
		onProgress();
		bindingViews();
		// activity comes from onAttach, which runs before onCreateView.
		titleStr = LocStringUtil.getString(activity, R.string.CONTACT_US_LBL_TAG);
		changeTitleToolbar(titleStr);

		// The request is asynchronous; views are filled later by the callbacks set up in
		// getContactsUs.
		getContactsUs();

	    treeObserver = () -> {
			if (parentView != null) {

				Rect r = new Rect();
				parentView.getWindowVisibleDisplayFrame(r);

				int deviceHigth = parentView.getRootView().getHeight();
				// The height hidden below the visible frame; for example, a 2000 px root with a
				// frame from top 0 to bottom 1200 gives 800, which is above 500, so the keyboard
				// counts as open.
				int keyboardHight = deviceHigth - (r.bottom - r.top);
				if (keyboardHight > 500) {//500 = magic number
					if(!keyboardIsOpen){
						shouldHideBottomToolbar(true);
						keyboardIsOpen=true;
					}
				} else {
					if(keyboardIsOpen) {
						shouldHideBottomToolbar(false);
						keyboardIsOpen=false;
					}
				}
			}



		};
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {}
            // Drops the layout listener once the view leaves the window; onDestroy removes it
            // again as well.
            @Override public void onViewDetachedFromWindow(View v) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

		return parentView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity){
			activity = (FragmentActivity) context;
		}
	}

	@Override
	public void onDestroy() {
		
			if(serviceApiHelper != null){
				serviceApiHelper.stopCall();
			}
		
		// Reads parentView as it was left by onCreateView, then clears the listener and helper
		// references.
		parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
		treeObserver=null;
		serviceApiHelper = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
	}

	/**
	 * Shared by both failure callbacks; any exception from the progress or dialog helpers is
	 * swallowed.
	 */
	public void onFailure() {
		try {
			onReady();
			Lib.RemoveProgress();
			Lib.ShowErrorAlertDialog(activity, null, false);
		}catch (Exception ignored){

		}
	}

	private void getContactsUs(){
		
		// Wraps the contact-us message with its message type for the service helper.
		RequestObject requestObject = new RequestObject(ContactsUsMessage.create(), Constants.MsgTypeContactUs);
		
		serviceApiHelper = ServiceApiHelper.getInstance(activity);
		serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
				@Override public void onMsgReceive(JSONObject response) {
					setContactsUS(response);
				}

				@Override public void onMsgFailure(String failureMessage) {
					onFailure();
				}

				@Override public void onHttpFailure() {
					onFailure();
				}
				
			});
	}

	/**
	 * Reads the "ContactUs" array and uses entries by fixed index; entries 1, 5, 7, 16 and 18 are
	 * never read. A missing index or key throws, which the outer catch swallows, leaving later
	 * views unfilled and later listeners unset.
	 */
	private void setContactsUS(JSONObject response){
		onReady();
		try{
			JSONArray jsonArrayContactsUS = response.getJSONArray("ContactUs");

			// Kept in a list so the click handlers below can reread labels 9, 11, 13 and 20 at the
			// moment of the click.
			ArrayList<JSONObject> strings = new ArrayList<>();
			for(int i=0; i<jsonArrayContactsUS.length(); i++){
				strings.add(jsonArrayContactsUS.getJSONObject(i));
			}

			tvTitleOfficeSuport.setText( strings.get(0).getString("Text"));
			tvDescriptionOfficeSupport.setText( strings.get(2).getString("Text"));
			tvCall.setText( strings.get(3).getString("Text"));
			// Entry 3's Value is the number dialed; entry 4's Value is the address used by the
			// mail row.
			phoneContact = strings.get(3).getString("Value");
			tvMail.setText( strings.get(4).getString("Text"));
			mailContact = strings.get(4).getString("Value");
			tvTitleSamplingSupport.setText( strings.get(6).getString("Text"));
			tvDescriptionSamplingSupport.setText( strings.get(8).getString("Text"));
			tvDescriptionInputSamplingSupport.setText( strings.get(9).getString("Text"));
			etIssueSamplingDescription.setHint( strings.get(10).getString("Text"));
			tvDescriptionInputSamplingSupport2.setText( strings.get(11).getString("Text"));
			etIssueSamplingDescription2.setHint( strings.get(12).getString("Text"));
			tvDescriptionInputSamplingSupport3.setText( strings.get(13).getString("Text"));
			etIssueSamplingDescription3.setHint( strings.get(14).getString("Text"));
			btnSubmitReportSamplingSupport.setText( strings.get(15).getString("Text"));
			// Entry 15's Value is the recipient and its Subject the subject of the sampling report
			// mail.
			valueSamplingSupport = strings.get(15).getString("Value");
			objectToSamplingSupport = strings.get(15).getString("Subject");

			tvTitleApplicationSupport.setText( strings.get(17).getString("Text"));
			tvDescriptionApplicationSupport.setText( strings.get(19).getString("Text"));
			tvDescriptionInputApplicationSupport.setText( strings.get(20).getString("Text"));
			etIssueApplicationDescription.setHint( strings.get(21).getString("Text"));
			btnSubmitReportApplicationSupport.setText( strings.get(22).getString("Text"));
			valueAppliSuport = strings.get(22).getString("Value");
			objectToApplicationSuport = strings.get(22).getString("Subject");
			
			// An empty phone value hides the call row and gives it no click handler.
			if(!phoneContact.isEmpty()) {
				rlContentCallPhone.setVisibility(View.VISIBLE);
				rlContentCallPhone.setOnClickListener(view -> Lib.callPhoneIntent(activity, phoneContact));
			}else {
				rlContentCallPhone.setVisibility(View.GONE);
			}

			//--==-- Create body template --==--
			StringBuilder sBodyTemplate = new StringBuilder();
			
			// Footer shared by every mail body: the id label, a space, the user id, a newline and
			// the user name, taken from Globals when the response arrives.
			sBodyTemplate.append(LocStringUtil.getString(activity, R.string.ID_LBL_TAG))
					.append(" ")
					.append(Globals.userId)
					.append("\n")
					.append(Globals.userName);
			
			if(!mailContact.isEmpty()) {
				StringBuilder sBodyTemplateMail = new StringBuilder();
				try {
					// Five newlines put blank space ahead of the footer in the mail row's body.
					sBodyTemplateMail.append("\n\n\n\n\n");
					sBodyTemplateMail.append(sBodyTemplate.toString());
				}catch (Exception e){
					e.printStackTrace();
				}
				rlContentSendMail.setVisibility(View.VISIBLE);
				// This row sends to the mail contact address but uses the application support
				// subject from entry 22.
				rlContentSendMail.setOnClickListener(view -> sendEmailSupport(mailContact, objectToApplicationSuport, sBodyTemplateMail.toString() ));
			}else{
				rlContentSendMail.setVisibility(View.GONE);
			}



			btnSubmitReportApplicationSupport.setOnClickListener(v -> {
				StringBuilder sBody = new StringBuilder();
				try {
					// The body is the input label from entry 20, a newline, the typed issue, four
					// newlines, then the footer.
					sBody.append(strings.get(20).getString("Text"))
							.append("\n")
							.append(etIssueApplicationDescription.getText().toString())
							.append("\n\n\n\n")
							.append(sBodyTemplate.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendEmailSupport(valueAppliSuport, objectToApplicationSuport, sBody.toString());
			});
			// The sampling mail goes to entry 15's Value with entry 15's Subject.
			btnSubmitReportSamplingSupport.setOnClickListener( v -> {
				StringBuilder sBody = new StringBuilder();
				try {
					// Three label and answer pairs from entries 9, 11 and 13, separated by blank
					// lines, then the footer; all text is read at click time.
					sBody.append(strings.get(9).getString("Text"))
							.append("\n")
							.append(etIssueSamplingDescription.getText().toString())
							.append("\n\n")
							.append(strings.get(11).getString("Text"))
							.append("\n")
							.append(etIssueSamplingDescription2.getText().toString())
							.append("\n\n")
							.append(strings.get(13).getString("Text"))
							.append("\n")
							.append(etIssueSamplingDescription3.getText().toString())
							.append("\n\n\n\n")
							.append(sBodyTemplate.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendEmailSupport(valueSamplingSupport, objectToSamplingSupport, sBody.toString());
			});
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	void sendEmailSupport(String eMail, String subject, String body){
		// Closes the soft keyboard before handing off to the mail intent.
		Lib.hideSoftKeyboard(activity, parentView);
		Lib.sendEmailIntent(activity, eMail, subject, body);
	}

	/**
	 * Looks up every widget in the inflated parentView; this must run before setContactsUS writes
	 * to these fields.
	 */
	void bindingViews(){
		tvTitleOfficeSuport = parentView.findViewById(R.id.tv_title_office_suport);
		tvDescriptionOfficeSupport = parentView.findViewById(R.id.tv_description_office_support);
		rlContentCallPhone = parentView.findViewById(R.id.content_call_phone);
		rlContentSendMail= parentView.findViewById(R.id.content_send_mail);
		tvCall = parentView.findViewById(R.id.tv_call);
		tvMail = parentView.findViewById(R.id.tv_mail);

		tvTitleSamplingSupport = parentView.findViewById(R.id.tv_title_sampling_support);
		tvDescriptionSamplingSupport = parentView.findViewById(R.id.tv_description_sampling_support);
		tvDescriptionInputSamplingSupport = parentView.findViewById(R.id.tv_description_input_sampling_support);
		tvDescriptionInputSamplingSupport2 = parentView.findViewById(R.id.tv_description_input_sampling_support_2);
		tvDescriptionInputSamplingSupport3 = parentView.findViewById(R.id.tv_description_input_sampling_support_3);
		etIssueSamplingDescription = parentView.findViewById(R.id.et_issue_sampling_description);
		etIssueSamplingDescription2 = parentView.findViewById(R.id.et_issue_sampling_description_2);
		etIssueSamplingDescription3 = parentView.findViewById(R.id.et_issue_sampling_description_3);
		btnSubmitReportSamplingSupport = parentView.findViewById(R.id.btn_submit_report_sampling_support);

		tvTitleApplicationSupport = parentView.findViewById(R.id.tv_title_application_support);
		tvDescriptionApplicationSupport = parentView.findViewById(R.id.tv_description_application_support);
		tvDescriptionInputApplicationSupport = parentView.findViewById(R.id.tv_description_input_application_support);
		etIssueApplicationDescription = parentView.findViewById(R.id.et_issue_application_description);
		btnSubmitReportApplicationSupport = parentView.findViewById(R.id.btn_submit_report_application_support);

		initBranding();
	}

	/**
	 * Reapplies the client color to both submit buttons after the base class's own branding
	 * update.
	 */
	@Override
	public void updateBranding(){
		super.updateBranding();
		initBranding();
	}

	private void initBranding(){
		// A single-color ColorStateList gives the button background the same tint in every state.
		ViewCompat.setBackgroundTintList(btnSubmitReportSamplingSupport, ColorStateList.valueOf(Branding.clientColor));
		ViewCompat.setBackgroundTintList(btnSubmitReportApplicationSupport, ColorStateList.valueOf(Branding.clientColor));
	}
	
} //close class ContactsUsFragment
