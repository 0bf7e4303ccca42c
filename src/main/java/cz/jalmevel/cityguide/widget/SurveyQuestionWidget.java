/*
 * Rebuilds the radio group on every map and checks the stored answer. Because answers are keyed by
 * question text, two questions with the same text share one answer. The change listener is
 * detached before the rebuild and reattached after it, so restoring the stored choice writes
 * nothing; only later checks are saved.
 */
package cz.jalmevel.cityguide.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

import java.util.List;

/**
 * One survey question with its answers to choose from; the chosen answer is kept in the survey preferences under
 * the question's text, where SurveyDetailActivity reads it when sending.
 */
public class SurveyQuestionWidget extends NoIdDynamicWidget<SurveyQuestionWidget.Holder> {

    public static final String PREF_NAME = "cz.jalmevel.cityguide.PREFERENCE_FILE_KEY";

    private final SharedPreferences prefs;
    private final String question;
    private final List<String> answers;
    private final boolean readOnly;

    public SurveyQuestionWidget(Activity activity, String question, List<String> answers, boolean readOnly) {
        // The activity is used only to open the preferences file and is not kept.
        this.prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.question = question;
        this.answers = answers;
        this.readOnly = readOnly;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_survey_question;
    }

    @Override
    public Holder createViewHolder(View v) {
        Holder h = new Holder();
        h.question = (TextView) v.findViewById(R.id.txtQuestion);
        h.answers = (RadioGroup) v.findViewById(R.id.answers);
        return h;
    }

    @Override
    public void map(Context ctx, MapperContext mapperContext, Holder holder) {
        super.map(ctx, mapperContext, holder);
        holder.question.setText(question);
        // Otherwise checking the restored answer would fire the listener left by an earlier map,
        // which on a reused holder may belong to another question and save under its key.
        holder.answers.setOnCheckedChangeListener(null);
        holder.answers.removeAllViews();
        String chosen = prefs.getString(question, null);
        for (String answer : answers) {
            RadioButton button = new RadioButton(ctx);
            // Each button needs its own id: the group reports the checked button by id, and the
            // listener looks it up by that id.
            button.setId(View.generateViewId());
            button.setText(answer);
            // In read-only mode the stored answer is shown but cannot be changed.
            button.setEnabled(!readOnly);
            holder.answers.addView(button);
            button.setChecked(answer.equals(chosen));
        }
        holder.answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                // A cleared group reports -1, for which no button is found, so nothing is saved.
                if (button != null && button.isChecked()) {
                    prefs.edit().putString(question, button.getText().toString()).apply();
                }
            }
        });
    }

    public static class Holder extends ViewHolder {
        TextView question;
        RadioGroup answers;
    }
}
