/*
 * Runs a full-screen-width-relative date picker dialog in which six press-and-hold buttons step a
 * Calendar by one year, month or day and three text views echo the result with a one-based month.
 * Each touch goes through the shared touch listener, which applies one step at once and then hands
 * repeated steps to repeatHandler until the finger lifts. The OK button checks the chosen moment
 * against the current time and only then reports year, month and day to the OnDateSetListener and
 * closes. showDate must be called to show the dialog; until then the text views are never filled
 * in.
 */
package com.jalvivio.jatax.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.Calendar;

public class DatePickerDialogView extends Dialog {

	private ImageButton yearPlusButton;
	private ImageButton yearMinusButton;
	private ImageButton monthPlusButton;
	private ImageButton monthMinusButton;
	private ImageButton dayPlusButton;
	private ImageButton dayMinusButton;
	private Button okButton;

	private TextView yearTextView;
	private TextView monthTextView;
	private TextView dayTextView;
	private LinearLayout yearLayout,monthLayout;
	
	/**
	 * Holds the date being edited; initViews sets it to the current moment, and showDate replaces
	 * it with the caller's own Calendar object, so later steps change that object.
	 */
	private Calendar calendar;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	private final int repeatWhat = 1012;// 长按时连续触发的消息what值

	/**
	 * initViews runs before the listener is stored, which is harmless because the listener is only
	 * read when OK is tapped; a null listener leaves OK doing nothing and the dialog open.
	 */
	public DatePickerDialogView(final Context context, DatePickerDialog.OnDateSetListener onDateSetListener) {
		super(context, R.style.LoadingProgressDialog);
		
		initViews(context);
		
		this.dateSetListener = onDateSetListener;

	}

	/**
	 * Sizes the window to 80% of AppConfig getScreenWidth(), so 1080 gives 864. All six step buttons
	 * share one touch listener.
	 */
	private void initViews(final Context context) {
		setContentView(R.layout.dialog_mydatepicker);
		getWindow().getAttributes().gravity=Gravity.CENTER;
		int width=AppConfig.getInstance().getScreenWidth();
		getWindow().setLayout((int)(width*0.8), LayoutParams.WRAP_CONTENT);
		yearPlusButton = (ImageButton) findViewById(R.id.datepicker_year_plus);
		yearMinusButton = (ImageButton) findViewById(R.id.datepicker_year_minus);
		monthPlusButton = (ImageButton) findViewById(R.id.datepicker_month_plus);
		monthMinusButton = (ImageButton) findViewById(R.id.datepicker_month_minus);
		dayPlusButton = (ImageButton) findViewById(R.id.datepicker_day_plus);
		dayMinusButton = (ImageButton) findViewById(R.id.datepicker_day_minus);
		okButton = (Button) findViewById(R.id.datepicker_btn_ok);
		
		yearTextView = (TextView) findViewById(R.id.datepicker_year_tv);
		monthTextView = (TextView) findViewById(R.id.datepicker_month_tv);
		dayTextView = (TextView) findViewById(R.id.datepicker_day_tv);
		
		yearLayout = (LinearLayout) findViewById(R.id.year);
		monthLayout = (LinearLayout) findViewById(R.id.month);
		
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateSetListener != null) {
                    Calendar currCal = Calendar.getInstance();
                    // Calendar.getInstance() carries the current time of day, so the check
                    // compares full instants: a date of today passes only if the held time is not
                    // later than now.
                    if(calendar.after(currCal)){
                    	ToastUtil.showToast(context, context.getString(R.string.cant_choose_future_time));
                    	return;
                    }
                    
                    // The month goes out zero-based, so March arrives as 2.
                    dateSetListener.onDateSet(null,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					dismiss();
				}

			}
		});

		yearPlusButton.setOnTouchListener(touchListener);
		yearMinusButton.setOnTouchListener(touchListener);
		monthPlusButton.setOnTouchListener(touchListener);
		monthMinusButton.setOnTouchListener(touchListener);
		dayPlusButton.setOnTouchListener(touchListener);
		dayMinusButton.setOnTouchListener(touchListener);

		calendar = Calendar.getInstance();

	}

	
	/**
	 * Applies one step chosen by the pressed button's id through Calendar.add, which carries over
	 * between fields: day-plus on 31 Dec 2023 gives 1 Jan 2024, and month-plus on 31 Jan 2024
	 * clamps to 29 Feb 2024. An unknown id changes nothing but still refreshes the three text
	 * views.
	 */
	private void adjustDate(int id) {
		switch (id) {
		case R.id.datepicker_year_plus:
			calendar.add(Calendar.YEAR, 1);
			break;
		case R.id.datepicker_year_minus:
			calendar.add(Calendar.YEAR, -1);
			break;
		case R.id.datepicker_month_plus:
			calendar.add(Calendar.MONTH, 1);
			break;
		case R.id.datepicker_month_minus:
			calendar.add(Calendar.MONTH, -1);
			break;
		case R.id.datepicker_day_plus:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case R.id.datepicker_day_minus:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			break;
		}

		yearTextView.setText(calendar.get(Calendar.YEAR) + "");
		monthTextView.setText((calendar.get(Calendar.MONTH) + 1)+"");
		dayTextView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
	}

	/**
	 * Fills the text views before showing, so the dialog opens on the given date; Calendar.MONTH
	 * is zero-based, hence the +1 for display.
	 */
	public void showDate(Calendar cal) {
		calendar = cal;
		yearTextView.setText(calendar.get(Calendar.YEAR) + "");
		monthTextView.setText((calendar.get(Calendar.MONTH) + 1)+"");
		dayTextView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");

		show();
	}
	/**mode:1,隐藏月 2显示月*/
	public void setMonthVisible(int mode){
		// Any mode other than 1 or 2 leaves the month row as it is.
		if (mode==1) {
			monthLayout.setVisibility(View.GONE);
		}else if (mode==2) {
			monthLayout.setVisibility(View.VISIBLE);
		}
		
	}
	

	/**
	 * Each repeat message performs one step and queues the next one 200 ms later, so holding a
	 * button keeps stepping five times a second.
	 */
	private Handler repeatHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case repeatWhat:
				adjustDate(msg.arg1);
				Message repeatMsg = new Message();
				repeatMsg.what = repeatWhat;
				repeatMsg.arg1 = msg.arg1;
				// Clearing pending repeats before queuing keeps at most one repeat in flight, so
				// steps cannot pile up.
				repeatHandler.removeMessages(repeatWhat);
				repeatHandler.sendMessageDelayed(repeatMsg, 200);
				break;
			}
		};
	};

	/**
	 * A press steps once immediately, then waits 400 ms before repeating, so a short tap moves
	 * exactly one unit. arg1 carries the button id so the handler knows which field to step.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				adjustDate(v.getId());
				Message repeatMsg = new Message();
				repeatMsg.what = repeatWhat;
				repeatMsg.arg1 = v.getId();
				repeatHandler.sendMessageDelayed(repeatMsg, 400);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting or cancelling the touch drops the queued repeat, which ends the
				// stepping.
				repeatHandler.removeMessages(repeatWhat);
				break;
			case MotionEvent.ACTION_CANCEL:
				repeatHandler.removeMessages(repeatWhat);
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling,
			// such as its pressed look, still runs.
			return false;
		}
	};

}
