/*
 * Connects the game creator's side menu buttons and question list to GameCreatorActivity, turning
 * each click into a call on the activity or on ViewContainer. It keeps the menu's texts, enabled
 * states and colour in step with the activity's selection. It owns the single MediaRecorder: one
 * press of a record button starts it, the next stops it and passes the file to the activity. While
 * it runs both back buttons are off, so the state cannot be left mid-recording. ViewContainer asks
 * it for each state's layout and has it size and colour the side panel.
 */
package com.alvovan.lib.activities.gamecreator;

import android.graphics.Rect;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.BookCoverType;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * The side layouts of the game creator, one per state (the question states share one, with a
 * sublayout for tracing and one for recording; reading, puzzle and soundboard share another), and
 * their buttons, which move between the states and record sounds.
 */
class SideLayoutContainer implements View.OnClickListener {
    /**
     * Side panel width in dp; setupWidth converts it to pixels.
     */
    private static final int MENU_WIDTH_DP = 250;
    /**
     * The constructor makes this object the click listener of every id listed here. A button
     * handled in onClick must also be listed, or its clicks never arrive.
     */
    private static final int[] BUTTON_IDS = {R.id.gc_edit_button, R.id.gc_cover_button, R.id.gc_play_button,
            R.id.gc_add_question_button, R.id.gc_reading_button, R.id.gc_puzzle_button, R.id.gc_soundboard_button,
            R.id.gc_photo_back_button, R.id.gc_question_back_button, R.id.gc_activity_back_button,
            R.id.gc_question_record_button, R.id.gc_activity_record_button, R.id.gc_activity_clear_button};

    private final GameCreatorActivity activity;
    private final ViewContainer viewContainer;
    private final ViewGroup sideLayout;
    private final ListView questionList;
    private final TextView activityHint;
    private final Button clearButton;
    /**
     * Non-null exactly while a recording runs; it serves as both the recording flag and the
     * handle.
     */
    private MediaRecorder recorder;
    /**
     * The file of the current or last recording, handed to the activity on stop.
     */
    private File recordingFile;

    SideLayoutContainer(final GameCreatorActivity activity, ViewContainer viewContainer) {
        this.activity = activity;
        this.viewContainer = viewContainer;
        sideLayout = (ViewGroup) activity.findViewById(R.id.gc_side_layout);
        activityHint = (TextView) activity.findViewById(R.id.gc_activity_hint);
        clearButton = (Button) activity.findViewById(R.id.gc_activity_clear_button);
        // Each id has to be found in the activity's current content, so the layout must be set
        // before this runs.
        for (int id : BUTTON_IDS) {
            activity.findViewById(id).setOnClickListener(this);
        }
        questionList = (ListView) activity.findViewById(R.id.gc_question_list);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed on as the question index.
                activity.selectQuestion(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gc_edit_button) {
            // ViewContainer owns edit mode and toggles it.
            viewContainer.switchEditMode();
        } else if (id == R.id.gc_cover_button) {
            activity.nextCoverType();
        } else if (id == R.id.gc_play_button) {
            activity.playGame();
        } else if (id == R.id.gc_add_question_button) {
            activity.addQuestion();
        } else if (id == R.id.gc_reading_button) {
            activity.openActivityType(MutableActivityType.Type.READING, GameCreatorActivity.State.READING);
        } else if (id == R.id.gc_puzzle_button) {
            activity.openActivityType(MutableActivityType.Type.PUZZLE, GameCreatorActivity.State.PUZZLE);
        } else if (id == R.id.gc_soundboard_button) {
            activity.openActivityType(MutableActivityType.Type.SOUNDBOARD, GameCreatorActivity.State.SOUNDBOARD);
        } else if (id == R.id.gc_photo_back_button) {
            activity.switchToState(GameCreatorActivity.State.NORMAL);
        } else if (id == R.id.gc_question_back_button || id == R.id.gc_activity_back_button) {
            // Both back buttons return to the page's own layout.
            activity.switchToState(GameCreatorActivity.State.PHOTO);
        } else if (id == R.id.gc_activity_clear_button) {
            activity.clearSelectedActivityType();
            // Clearing changes whether there is content, so the clear button is refreshed.
            updateLayouts();
        } else if (id == R.id.gc_question_record_button || id == R.id.gc_activity_record_button) {
            switchRecording();
        }
    }

    /**
     * Starts recording to a new file of the page, or stops and hands the file to the activity. The
     * back buttons are off while recording.
     */
    private void switchRecording() {
        // A null recorder means nothing is recording, so this press starts a recording.
        if (recorder == null) {
            // The file comes from the selected page, so the sound lands with that page's files.
            recordingFile = activity.newSoundFile();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs the source, format, encoder and output file set in this order
            // before prepare.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordingFile.getPath());
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                // A failed start releases the recorder and sets it to null, so the updates below
                // show the not-recording state.
                recorder.release();
                recorder = null;
                Toast.makeText(activity, R.string.gc_record_error, Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                recorder.stop();
                // The file goes to the activity only when stop succeeds.
                activity.soundRecorded(recordingFile);
            } catch (RuntimeException e) {
                // stop fails when nothing was recorded
                Toast.makeText(activity, R.string.gc_record_error, Toast.LENGTH_LONG).show();
            }
            // Release and null happen whether stop failed or not, so the next press starts fresh.
            recorder.release();
            recorder = null;
        }
        // The back buttons follow the outcome: they are off only while a recording runs, and a
        // failed start turns them back on.
        setBackButtonsEnabled(recorder == null);
        updateRecordButtonTitle();
    }

    private void setBackButtonsEnabled(boolean enabled) {
        activity.findViewById(R.id.gc_question_back_button).setEnabled(enabled);
        activity.findViewById(R.id.gc_activity_back_button).setEnabled(enabled);
    }

    void resetBackButtons() {
        // Turns both back buttons on whatever the recorder is doing.
        setBackButtonsEnabled(true);
    }

    void updatePlayGameButtonState(boolean enabled) {
        activity.findViewById(R.id.gc_play_button).setEnabled(enabled);
    }

    void setQuestionListAdapter(ListAdapter adapter) {
        questionList.setAdapter(adapter);
    }

    void setupTraceSublayout() {
        // The question layout shows the tracing part and hides the recording part.
        activity.findViewById(R.id.gc_trace_sublayout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.gc_audio_sublayout).setVisibility(View.GONE);
    }

    void setupQuestionSublayouts() {
        activity.findViewById(R.id.gc_trace_sublayout).setVisibility(View.GONE);
        activity.findViewById(R.id.gc_audio_sublayout).setVisibility(View.VISIBLE);
        // Showing the recording part brings the record button's text in line with whether a
        // recording runs.
        updateRecordButtonTitle();
    }

    void updateRecordButtonTitle() {
        // Both record buttons share one title: stop while recording, record otherwise.
        int title = recorder == null ? R.string.gc_record : R.string.gc_stop;
        ((Button) activity.findViewById(R.id.gc_question_record_button)).setText(title);
        ((Button) activity.findViewById(R.id.gc_activity_record_button)).setText(title);
    }

    void updateReadingButton() {
        updateActivityLayout(R.string.gc_reading_hint, R.string.gc_clear_reading);
    }

    void updatePuzzleButton() {
        updateActivityLayout(R.string.gc_puzzle_hint, R.string.gc_clear_puzzle);
    }

    void updateSoundboardButton() {
        updateActivityLayout(R.string.gc_soundboard_hint, R.string.gc_clear_soundboard);
    }

    private void updateActivityLayout(int hint, int clearTitle) {
        // Reading, puzzle and soundboard share one layout, so the hint and the clear button's text
        // are swapped for the type opened.
        activityHint.setText(hint);
        clearButton.setText(clearTitle);
        updateLayouts();
    }

    /**
     * Sets again what the slide-in turned on for all: clear is on only when there is something to
     * clear.
     */
    void updateLayouts() {
        MutableActivityType activityType = activity.getSelectedActivityType();
        // With no selected type, such as before one is opened, clear stays off.
        clearButton.setEnabled(activityType != null && activityType.hasContent());
    }

    ViewGroup getLayoutForState(GameCreatorActivity.State state) {
        // Both question states share the question layout; READING, PUZZLE and SOUNDBOARD fall to
        // the default and share the activity layout.
        switch (state) {
            case NORMAL:
                return (ViewGroup) activity.findViewById(R.id.gc_normal_layout);
            case PHOTO:
                return (ViewGroup) activity.findViewById(R.id.gc_photo_layout);
            case QUESTION_AUDIO:
            case QUESTION_SHAPE:
                return (ViewGroup) activity.findViewById(R.id.gc_question_layout);
            default:
                return (ViewGroup) activity.findViewById(R.id.gc_activity_layout);
        }
    }

    void updateEditButtonState() {
        ((Button) activity.findViewById(R.id.gc_edit_button)).setText(viewContainer.isEditMode() ? R.string.gc_done : R.string.gc_edit);
    }

    void updateUIDueToBookCoverType(int coverTypeInt) {
        // The int is turned into a cover type, and that type's colour becomes the panel
        // background.
        sideLayout.setBackgroundColor(BookCoverType.colorForType(BookCoverType.typeWithInt(coverTypeInt)));
    }

    /**
     * The side layouts take the menu's width and the game's height.
     */
    void setupWidth(Rect gameRect, int width) {
        ViewGroup.LayoutParams params = sideLayout.getLayoutParams();
        // The width is a fixed 250 dp in pixels (500 px at density 2); the height matches the game
        // area.
        params.width = (int) Utils.convertDpToPixel(MENU_WIDTH_DP, activity);
        params.height = gameRect.height();
        sideLayout.setLayoutParams(params);
    }
}
