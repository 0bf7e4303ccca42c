/*
 * Shows one stored survey item as a list of text and question widgets, lets the user send the
 * chosen answers to a configured URL, and records locally that the survey was sent. onCreate reads
 * the item id and read-only flag from the intent, and onLoadData rebuilds both the list and the
 * questions field from the item's attributes. Sending collects the answers stored in shared
 * preferences under each question's text. It needs an email: a logged-in user's account email is
 * used at once, otherwise a dialog asks for one or offers login, whose result comes back through
 * onActivityResult. A successful post marks the survey finished under its title and closes the
 * activity.
 */
package cz.jalmevel.cityguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.SurveyQuestionWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.validation.Validation;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SurveyDetailActivity extends BaseListActivity {
	/**
	 * Request code passed to the login screen and matched in onActivityResult.
	 */
	public static final int LOGIN_REQUEST_CODE = 0x10;
	
	/**
	 * Name of the preferences file holding one boolean per survey title, written by
	 * setSurveyFinished and read by isSurveyFinished.
	 */
	public static final String SURVEYS_FILE_KEY ="cz.jalmevel.cityguide.SURVEYS_FILE_KEY"; 
	
	protected long itemGuid;
	protected boolean readOnly;
	protected Date validTo;
	protected String surveyName;
	/**
	 * Question texts in display order; they are also the preference keys for stored answers and
	 * are paired by index with the answers sent.
	 */
	protected List<String> questions = new LinkedList<>();
	
	public SurveyDetailActivity() {
		// Placeholder until onCreate reads the real id from the intent extras.
		itemGuid = -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		itemGuid = getIntent().getExtras().getLong("guid");
		readOnly = getIntent().getExtras().getBoolean("readonly");
		// The extras are read before the base setup runs, so both fields already hold the intent's
		// values when it does.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected MapperContext createMapper() {
		MapperContext mapper = super.createMapper();
		mapper.register(SurveyQuestionWidget.class);
		mapper.register(TextWidget.class);
		return mapper;
	}
	
	public void onLoadData() {
		DynamicWidgetListModel model = adapter.getModel();
		// Both the widget model and the question list are cleared so a reload does not append to
		// the previous contents.
		model.clear();
		questions.clear();
		
		Item item = DB.loadItem(itemGuid);
		// Closes the activity when the item no longer exists in the database.
		if (item == null) {
			finish();
			return;
		}
		// Falls back to the generic item-detail title when the item has none; this name is also
		// the key for the finished flag.
		this.surveyName = StringUtils.nevl(item.getTitle(), getString(R.string.activity_title_item_detail));
		this.validTo = item.getEndDate();
		actionBar.setTitle(surveyName);
		
		// The send action appears only for editable surveys.
		if (!readOnly) {
			actionBar.setAction1Text(R.string.highlight_send);
			actionBar.enableAction1Text(true);
		}
		
		String txt = item.getSubtitle();
		if (StringUtils.isNotEmpty(txt)) {
			model.add(new TextWidget(txt));
		}
		
		txt = item.getText();
		if (StringUtils.isNotEmpty(txt)) {
			model.add(new TextWidget(txt));
		}

		
		List<Attribute> attrs = item.getItemAttributes();
		if (EmptinessChecker.isNotEmpty(attrs)) {
			List<String> answers = new LinkedList<>();
			String question = "";
			// Attributes arrive as a flat sequence in which each QUESTION starts a new group and
			// the ANSWER attributes after it are its options, so Q1, A, B, Q2, C yields two
			// widgets: Q1 with A and B, and Q2 with C. A question followed directly by another
			// question gets no widget, but its text still enters questions. Answers before any
			// question are grouped under an empty question, and other attribute types are ignored.
			for (Attribute attr : attrs) {
				if (attr.getType().intValue() == AttributeType.QUESTION.type) {
					// The pending group is flushed only when it has answers, and a fresh list is
					// made because the widget keeps the old one.
					if (answers.size()>0) {
						model.add(new SurveyQuestionWidget(this, question, answers, readOnly));
						answers = new LinkedList<>();
					}
					question = attr.getText();
					questions.add(question.toString());
				} else if (attr.getType().intValue() == AttributeType.ANSWER.type) {
					answers.add(attr.getText());
				}
			}
			// Flushes the last group, which no following question closed.
			if (answers.size()>0) {
				model.add(new SurveyQuestionWidget(this, question, answers, readOnly));
			}
		}
		
		model.add(new TextWidget(""));
		adapter.notifyDataSetChanged();
	}
	
	public static Intent intent(Context context, long guid, boolean readOnly) {
		Intent i = intent(context, guid);
		i.putExtra("readonly", readOnly);
		return i;
	}
	
	public static Intent intent(Context context, long guid) {
		Intent i = Intents.intent(context, R.string.activity_survey_detail);
		i.putExtra("guid", guid);
		return i;
	}
	
	@Override
	public void onActionClicked(View button) {
		// A logged-in user skips the email dialog; the answers go with the account's email.
		if (AppUtils.isLogged()) {
			sendAnswers(DB.loadContent().getUserEmail(), null);
			return;
		}
		// Not logged in: the dialog takes an email, offers login when a login URL is configured,
		// or goes back.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText emailEdit = new EditText(this);
		emailEdit.setHint(R.string.survey_enter_email);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setTitle(R.string.survey_sending_answers)
			.setView(emailEdit)
			.setPositiveButton(R.string.survey_send, null);
		if (StringUtils.isNotEmpty(getString(R.string.api_url_login))) {
			builder.setNeutralButton(R.string.survey_login, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					startActivityForResult(LoginActivity.intent(SurveyDetailActivity.this), LOGIN_REQUEST_CODE);
				}
			});
		}
		builder.setNegativeButton(R.string.dialog_back, null);
		
		final AlertDialog alertDialog = builder.create(); 
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// The button exists only once the dialog is shown, which is why the handler is set
				// here. Replacing it stops the default dismissal, so the dialog stays open after
				// an invalid email and is dismissed only by sendAnswers on success.
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String userEmail = emailEdit.getText().toString();
						String contentUserEmail = DB.loadContent().getUserEmail();
						
						// An invalid typed email falls back to the email stored in the content
						// record. Typing "abc" with a valid stored email sends with the stored
						// one; with neither valid, a toast asks for a valid email or login and
						// nothing is sent.
						if (!Validation.isEmail(userEmail)) {
							if (Validation.isEmail(contentUserEmail)) {
								userEmail = contentUserEmail;
							}
							else {
								Toast.makeText(SurveyDetailActivity.this, R.string.survey_valid_email_or_login, Toast.LENGTH_SHORT).show();
								userEmail = null;
							} 
						}
							
						if (userEmail != null) {
							sendAnswers(userEmail, dialog);
						}
					}
				});
			}
		});
		alertDialog.show();
	}

	/**
	 * Builds the post parameters and runs the request asynchronously. dialog is null on the
	 * logged-in paths and is dismissed only on success. A rejection (the email was already used
	 * for this survey) or an error shows a toast and leaves everything open for another try.
	 */
	private void sendAnswers(String userEmail, final DialogInterface dialog) {
		PostSurveyHttpsEternalAsyncTask.ParamsTemp params = getParamsForPost(userEmail);
		
		Log.i("XXX", "Sending survey answers");
		String url = getResources().getString(R.string.surveys_url);
		new PostSurveyHttpsEternalAsyncTask(SurveyDetailActivity.this, url, params) {
			@Override
			public void onSuccesfullRequest(String response) {
				Toasts.showShortToast("Vaše odpovědi na anketu byly úspěšně odeslány.");
				if (dialog != null) {
					dialog.dismiss();
				}
				answersSent();
			}
			
			@Override
			public void onRejectedRequest(String code) {
				Toasts.showShortToast("Vámi zadaný e-mail již byl použit pro hlasování v této anketě.");
				
			}
			
			@Override
			public void onErrorRequest(String error) {
				Toasts.showShortToast("Došlo k chybě. Překontrolujte připojení k Internetu a zkuste znovu odeslat později.");
				
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from login while logged in sends the answers with the account's email.
		if ((requestCode == LOGIN_REQUEST_CODE) && AppUtils.isLogged()) {
			sendAnswers(DB.loadContent().getUserEmail(), null);
		}
	}
	
	/**
	 * Marks the survey finished, notifies item change listeners with the item reloaded from the
	 * database, and closes the activity.
	 */
	private void answersSent() {
		Toast.makeText(this, R.string.survey_sent, Toast.LENGTH_SHORT).show();
		setSurveyFinished();
		Application.App.fireItemChangeListeners(DB.loadItem(itemGuid));
		finish();
	}
	
	private void deleteAlltempAnswers() {
		// Removes each stored answer whose key is one of the current question texts; apply writes
		// the change asynchronously.
		SharedPreferences prefs  = this.getSharedPreferences(SurveyQuestionWidget.PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		for (String question : questions) {
			edit.remove(question);
		}
		edit.apply();
	}
	
	/**
	 * The email, validity date and survey name are passed as they are, and the questions field is
	 * passed as the same list object. Each answer is read from preferences by question text in the
	 * same order, so answers.get(i) belongs to questions.get(i). An unanswered question gets a
	 * fixed placeholder string.
	 */
	private PostSurveyHttpsEternalAsyncTask.ParamsTemp getParamsForPost(String email) {
		PostSurveyHttpsEternalAsyncTask.ParamsTemp params = new PostSurveyHttpsEternalAsyncTask.ParamsTemp();
		params.email = email;
		params.validTo = validTo;
		params.surveyName = surveyName;
		params.questions = questions;
		params.answers = new ArrayList<String>();
		
		SharedPreferences prefs  = this.getSharedPreferences(SurveyQuestionWidget.PREF_NAME, Context.MODE_PRIVATE);
		
		for (String question : questions) {
			String answer = prefs.getString(question, "Nezodpovězeno");
			params.answers.add(answer);
		}
		return params;
	}
	
	private void setSurveyFinished() {
		SharedPreferences prefs  = this.getSharedPreferences(SURVEYS_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Nothing is written for an empty survey name, matching isSurveyFinished, which reports
		// false for it. Surveys with the same title share one flag.
		if (EmptinessChecker.isNotEmpty(surveyName)) {
			edit.putBoolean(surveyName, true);
			edit.apply();
		}
	}
	
	public static boolean isSurveyFinished(Context context, String surveyName) {
		SharedPreferences prefs  = context.getSharedPreferences(SURVEYS_FILE_KEY, Context.MODE_PRIVATE);
		if (EmptinessChecker.isEmpty(surveyName)) {
			return false;
		}
		return prefs.getBoolean(surveyName, false);
	}
	
	@SuppressWarnings("unused")
	private void mockQuestions() {
		// Fills the list with 16 generated questions for trying out the layout.
		Random random = new Random();
		String question;
		List<String> answers;
		DynamicWidgetListModel model = adapter.getModel();
		for (int i = 0; i < 16; i++) {
			answers = new LinkedList<>();
			// The bound random.nextInt(5)+3 is drawn again at every test, so each question gets
			// between 2 and 6 answers. j=1 and j=2 always pass because the bound is at least 3.
			for (int j = 1; j < random.nextInt(5)+3; j++) {
				// About one answer in eight (nextInt(8) returning 6) is the long variant.
				if (random.nextInt(8)!=6) {
					answers.add("Odpoved c." + j + " na otazku: " + i);
				}
				else {
					answers.add("Dlouha odpoved c." + j + " na otazku: " + i + " __ " 
							+ "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Morbi vulputate, mi sed blandit efficitur, tellus nisi imperdiet neque, sed egestas dui velit a lectus");
				}
			}
			question = "Jaka je vase odpoved na otazku " + i + "?";
			model.add(new SurveyQuestionWidget(this, question, answers, readOnly));
			questions.add(question.toString());
		}
	}
	
	@SuppressWarnings("unused")
	private void debugShowAnswersAsNotifiation() {
		// Builds a header line followed by one "question, answer" line per answered question,
		// skipping unanswered ones, then opens the text in the push notification screen.
		StringBuilder sb = new StringBuilder("OTAZKA,ODPOVED");
		sb.append(System.getProperty("line.separator"));
		
		SharedPreferences prefs  = this.getSharedPreferences(SurveyQuestionWidget.PREF_NAME, Context.MODE_PRIVATE);
		
		for (String question : questions) {
			String answer = prefs.getString(question, null);
			if (answer!=null) {
				sb.append(question).append(" "); sb.append(", "); sb.append(answer);
				sb.append(System.getProperty("line.separator"));
			}
		}
		
		String message = sb.toString();
		
		startActivity(PushNotificationActivity.intent(this, "anketa test", message, null));
		
	}

}
