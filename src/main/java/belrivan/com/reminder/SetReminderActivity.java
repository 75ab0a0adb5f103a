/*
 * Edits one reminder's schedule. onCreate loads the values from the launching Intent's extras into
 * fields and widgets, and the listeners keep those fields in step with user input. The schedule
 * button validates the fields and returns them under the same extra keys with RESULT_OK. Two pairs
 * of choices exclude each other through the listeners: weekday boxes versus a specific date, and a
 * repeat interval versus a specific time. Zero in any date or time field means unset, and
 * listeners are attached only after the initial values are applied, so loading never triggers
 * their resets.
 */
package belrivan.com.reminder;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class SetReminderActivity extends AppCompatActivity {
    /**
     * Which weekdays the reminder fires on; after loading, these are changed only by the day
     * checkbox listeners.
     */
    private boolean isMonday,isTuesday,isWednesday,isThursday,isFriday,isSaturday,isSunday;
    /**
     * Zero means unset for each of these; month is stored 1-based, and repeatAfter is the repeat
     * spinner's position, with position 0 meaning no repeat.
     */
    private int selectedHour,selectedMinute,repeatAfter,year,month,dayOfMonth;
    CheckBox satBox,sunBox,monBox,tueBox,wedBox,thuBox,friBox,everydayBox,playVoiceBox;
    TextView specificDateView,specificTimeView;
    Spinner repeatSpinner;
    /**
     * Sets the initial state of playVoiceBox only; the returned value is read from the box itself.
     */
    private boolean voiceEnabled;
    private FirebaseAnalytics analytics;

    /**
     * Opens a date dialog set to today rather than to any stored date. The callback unchecks every
     * day box before storing the date, because each box's listener zeroes year, month and day when
     * its state changes. In the opposite order, unchecking a previously checked box would wipe the
     * date just picked.
     */
    public void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                everydayBox.setChecked(false);
                sunBox.setChecked(false);
                monBox.setChecked(false);
                tueBox.setChecked(false);
                wedBox.setChecked(false);
                thuBox.setChecked(false);
                friBox.setChecked(false);
                satBox.setChecked(false);
                SetReminderActivity.this.year = year;
                // The dialog's month is 0-based, so adding one makes it 1-based: a picker value of
                // 2 is stored and shown as 3, matching the extras.
                SetReminderActivity.this.month = month + 1;
                SetReminderActivity.this.dayOfMonth = dayOfMonth;
                specificDateView.setText(SetReminderActivity.this.dayOfMonth+"/"+SetReminderActivity.this.month+"/"+SetReminderActivity.this.year);
            }
        }, year, month, dayOfMonth);

        datePickerDialog.show();
    }

    /**
     * Opens a time dialog at the current time in 12-hour mode, since the last argument is false.
     */
    public void showTimePicker() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Moving the spinner back to its first position makes its listener set repeatAfter
                // to 0, so a specific time and a repeat interval are not both kept.
                repeatSpinner.setSelection(0);
                selectedHour = hourOfDay;
                selectedMinute = minute;
                specificTimeView.setText(LocaleTimeUtil.formatTime(selectedHour,selectedMinute));
            }
        },hour, minute, false);
        timePickerDialog.show();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_reminder);
        analytics = FirebaseAnalytics.getInstance(this);

        sunBox = (CheckBox)findViewById(R.id.sun);
        monBox = (CheckBox)findViewById(R.id.mon);
        tueBox = (CheckBox)findViewById(R.id.tue);
        wedBox = (CheckBox)findViewById(R.id.wed);
        thuBox = (CheckBox)findViewById(R.id.thu);
        friBox = (CheckBox)findViewById(R.id.fri);
        satBox = (CheckBox)findViewById(R.id.sat);
        everydayBox = (CheckBox)findViewById(R.id.everyday);
        specificDateView = (TextView) findViewById(R.id.specificDate);
        repeatSpinner = (Spinner)findViewById(R.id.repeat);
        specificTimeView = (TextView) findViewById(R.id.specificTime);
        playVoiceBox = (CheckBox)findViewById(R.id.playVoice);


        Intent intent = getIntent();
        isMonday = intent.getBooleanExtra("isMonday",false);
        isTuesday = intent.getBooleanExtra("isTue",false);
        isWednesday = intent.getBooleanExtra("isWed",false);
        isThursday = intent.getBooleanExtra("isThu",false);
        isFriday = intent.getBooleanExtra("isFri",false);
        isSaturday = intent.getBooleanExtra("isSat",false);
        isSunday = intent.getBooleanExtra("isSun",false);

        selectedHour = intent.getIntExtra("selectedhr",0);
        selectedMinute =intent.getIntExtra("selectedMin",0);
        repeatAfter = intent.getIntExtra("repeatAfter",0);

        year = intent.getIntExtra("year",0);
        month = intent.getIntExtra("month",0);
        // The "date" extra holds the day of month; all three fields stay 0 when the caller sent no
        // date.
        dayOfMonth = intent.getIntExtra("date",0);

        // Voice defaults to on when the extra is missing.
        voiceEnabled = intent.getBooleanExtra("playVoice",true);
        playVoiceBox.setChecked(voiceEnabled);

        // A specific date takes precedence, and the day boxes are restored only when no date part
        // is set. These setChecked calls run before the day listeners exist, so they neither clear
        // the date nor change the date label.
        if (year != 0 || month != 0 || dayOfMonth != 0)
            specificDateView.setText(dayOfMonth+"/"+month+"/"+year);
        else{
            monBox.setChecked(isMonday);
            tueBox.setChecked(isTuesday);
            wedBox.setChecked(isWednesday);
            thuBox.setChecked(isThursday);
            friBox.setChecked(isFriday);
            satBox.setChecked(isSaturday);
            sunBox.setChecked(isSunday);
        }

        // A repeat interval takes precedence over a time. The time label is filled only for a
        // nonzero time without repeat, so 00:00 leaves the placeholder text.
        if (repeatAfter != 0)
            repeatSpinner.setSelection(repeatAfter);
        else if (selectedHour != 0|| selectedMinute != 0){
            specificTimeView.setText(LocaleTimeUtil.formatTime(selectedHour,selectedMinute));
        }

        // Cancel finishes without calling setResult.
        TextView cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        TextView schedule = (TextView)findViewById(R.id.schedule);
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a schedule day, which means at least one weekday or some part of a
                // specific date.
                if (!isSunday && !isMonday && !isTuesday && !isWednesday && !isThursday && !isFriday && !isSaturday && year==0 && month ==0 && dayOfMonth==0){
                    Toast.makeText(SetReminderActivity.this, "Please select date", Toast.LENGTH_LONG).show();
                    return;
                }
                // Requires either a repeat interval or a time; because zero means unset, a time of
                // exactly 00:00 with no repeat is rejected here.
                if (repeatAfter ==0 && selectedHour == 0 && selectedMinute ==0){
                    Toast.makeText(SetReminderActivity.this, "Please select time", Toast.LENGTH_LONG).show();
                    return;
                }
                // Returns the same extra keys that onCreate reads, so a result can be passed back
                // in to edit the reminder again.
                Intent result = new Intent();
                result.putExtra("isMonday",isMonday);
                result.putExtra("isTue",isTuesday);
                result.putExtra("isWed",isWednesday);
                result.putExtra("isThu",isThursday);
                result.putExtra("isFri",isFriday);
                result.putExtra("isSat",isSaturday);
                result.putExtra("isSun",isSunday);
                result.putExtra("selectedhr", selectedHour);
                result.putExtra("selectedMin",selectedMinute);
                result.putExtra("repeatAfter",repeatAfter);
                result.putExtra("year", year);
                result.putExtra("month", month);
                result.putExtra("date", dayOfMonth);
                // Read from the checkbox rather than voiceEnabled, so a toggle made on this screen
                // is the value returned.
                result.putExtra("playVoice", playVoiceBox.isChecked());
                setResult(RESULT_OK,result);

                //logs
                try {
                    // Logs the chosen repeat position as the analytics content type; for example,
                    // position 2 gives "Repeat:2". Any exception from logging is swallowed, so
                    // finish() below still runs.
                    String contentType = "Repeat:" + String.valueOf(repeatAfter);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Alarm Type");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }catch (Exception e){}

                finish();
            }
        });

        // Position 0 is the no-repeat entry and leaves the time alone. Any other position clears
        // the specific time and resets its label, so a repeating reminder carries hour and minute
        // 0.
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    specificTimeView.setText("Speciific time");
                    selectedHour = 0;
                    selectedMinute =0;

                }
                repeatAfter = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        specificDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        specificTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        // Each day box copies its state into its flag and clears any specific date, whether it was
        // checked or unchecked, so weekdays and a date never coexist.
        sunBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSunday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        monBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isMonday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        tueBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTuesday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        wedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isWednesday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");

            }
        });
        thuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isThursday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        friBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFriday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        satBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSaturday = isChecked;
                year = 0;
                month = 0;
                dayOfMonth = 0;
                specificDateView.setText("Speciific date");
            }
        });
        // Checks or unchecks all seven day boxes. Each box whose state actually changes goes
        // through its own listener, which updates its flag and clears the date. Unchecking a
        // single day does not uncheck this box.
        everydayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sunBox.setChecked(isChecked);
                monBox.setChecked(isChecked);
                tueBox.setChecked(isChecked);
                wedBox.setChecked(isChecked);
                thuBox.setChecked(isChecked);
                friBox.setChecked(isChecked);
                satBox.setChecked(isChecked);
            }
        });

    }
}
