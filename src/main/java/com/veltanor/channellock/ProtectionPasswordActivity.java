package com.veltanor.channellock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

/**
 * The protection question and its answer, which the unlock screen's forgot-password asks. A tap
 * on the question offers the others.
 */
public class ProtectionPasswordActivity extends Activity implements View.OnClickListener {
	/** The protection questions; the stored index points into this (ResetHost asks it). */
	static final int[] questions = { R.string.psw_protection_question_0,
			R.string.psw_protection_question_1, R.string.psw_protection_question_2,
			R.string.psw_protection_question_3, R.string.psw_protection_question_4,
			R.string.psw_protection_question_5, R.string.psw_protection_question_6,
			R.string.psw_protection_question_7 };

	private LockConfig keys;
	private PrefsHelper prefs;
	private TextView questionText;
	private EditText answerEdit;
	/** Index of the chosen question in questions. */
	private int question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_protection);
		keys = LockConfig.getInstance();
		prefs = PrefsHelper.getInstance(this);

		questionText = (TextView) findViewById(R.id.pwd_protect_qus_text);
		questionText.setOnClickListener(this);
		answerEdit = (EditText) findViewById(R.id.pwd_edit_text);
		findViewById(R.id.save_text).setOnClickListener(this);
		showQuestion(prefs.get(keys.protectionQuestionKey(), 0));
	}

	private void showQuestion(int index) {
		question = index;
		questionText.setText(questions[index]);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pwd_protect_qus_text) {
			String[] items = new String[questions.length];
			for (int i = 0; i < questions.length; i++) {
				items[i] = getString(questions[i]);
			}
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showQuestion(which);
				}
			}).show();
		} else {
			save();
		}
	}

	/**
	 * Stores the question and the answer as typed (forgot-password compares it so); an empty or
	 * blank answer is refused.
	 */
	private void save() {
		String answer = answerEdit.getText().toString();
		if (answer.trim().length() == 0) {
			ToastUtil.show(this, R.string.no_pwd_pro_text_kong);
			return;
		}
		prefs.put(keys.protectionQuestionKey(), question);
		prefs.put(keys.protectionAnswerKey(), answer);
		ToastUtil.show(this, R.string.pwd_pro_cg);
		finish();
	}
}
