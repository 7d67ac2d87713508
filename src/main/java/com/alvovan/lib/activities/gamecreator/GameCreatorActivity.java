/*
 * Holds the pages of the game being made and the current selection (page, its activity type,
 * question) and moves the editor between its states. ViewContainer, SideLayoutContainer and
 * TraceView call back into it, and it tells ViewContainer to redraw. A state change is recorded
 * first, rolled back if the view refuses, then retried. Pages start with the intent's picture and
 * grow with each picture the artist screen returns; the play button follows canPlayGame after each
 * change to the page list. Playing writes each page's files, a JSON description and a cover image
 * into a folder named after the game, registers that folder and launches the player.
 */
package com.alvovan.lib.activities.gamecreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.enums.DeepLinkTypeEnum;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.BookCoverType;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableQuestion;
import com.alvovan.lib.shelf.GameCreatorGridAdapter;
import com.alvovan.lib.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game creator: makes a game of pages, the first one the picture the artist screen sends as
 * the intent's data. Each page gets questions (traced shapes with a recorded sound), a reading, a
 * puzzle or a soundboard; play saves the game as a game folder and opens the player with it.
 */
public class GameCreatorActivity extends BaseActivity {

    /**
     * SideLayoutContainer.getLayoutForState maps each state to a side layout; QUESTION_SHAPE
     * traces a new question's shape and QUESTION_AUDIO records its sound.
     */
    public enum State {
        NORMAL, PHOTO, QUESTION_AUDIO, QUESTION_SHAPE, READING, PUZZLE, SOUNDBOARD
    }

    /**
     * onActivityResult takes a result as a new page only when it comes back with this code.
     */
    private static final int ARTIST_REQUEST_CODE = 1;
    /**
     * Milliseconds to wait before trying again when ViewContainer refuses a state switch.
     */
    private static final long SWITCH_RETRY_DELAY = 100;

    /**
     * Pages in order; the first one gives the cover. The grid adapter is built over this list, and
     * updateGrid refreshes the grid after changes.
     */
    private final List<MutablePhoto> photos = new ArrayList<MutablePhoto>();
    private ViewContainer viewContainer;
    private State currentState = State.NORMAL;
    /**
     * Index into BookCoverType.Type values, cycled by nextCoverType; it starts at 0.
     */
    private int coverType;
    private MutablePhoto selectedPhoto;
    private View selectedPhotoView;
    private MutableActivityType selectedActivityType;
    /**
     * The question whose sound QUESTION_AUDIO records; selectQuestion or shapeTraced sets it.
     */
    private MutableQuestion selectedQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start intent's data URI is turned into a file path, and that file becomes the first
        // page.
        photos.add(new MutablePhoto(new File(Utils.getRealPathFromURI(getIntent().getData(), this))));

        viewContainer = new ViewContainer(this);
        viewContainer.setGridAdapter(new GameCreatorGridAdapter(this, photos));
        viewContainer.updateGridWithName(getString(R.string.gc_default_name));
        // coverType is still 0 here, so the UI starts with the first cover type.
        viewContainer.updateUIDueToBookCoverType(coverType);
    }

    State getCurrentState() {
        return currentState;
    }

    /**
     * ViewContainer refuses while an animation runs; the switch is tried again a little later.
     */
    void switchToState(final State state) {
        // The new state is set before asking the view, and the old one is restored if the view
        // refuses, so between tries getCurrentState reports the state still on screen.
        State previous = currentState;
        currentState = state;
        if (!viewContainer.switchToState(state, selectedActivityType, selectedQuestion)) {
            currentState = previous;
            // Each refused call schedules its own retry of the same target state, again every 100
            // ms until the view accepts it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToState(state);
                }
            }, SWITCH_RETRY_DELAY);
        }
    }

    /**
     * Every page must have something to do.
     */
    boolean canPlayGame() {
        for (MutablePhoto photo : photos) {
            if (!photo.isReady()) {
                return false;
            }
        }
        // With no pages the loop passes, so this check is what turns play off; deleting the only
        // page makes it return false.
        return !photos.isEmpty();
    }

    MutablePhoto getSelectedPhoto() {
        return selectedPhoto;
    }

    View getSelectedPhotoView() {
        return selectedPhotoView;
    }

    MutableActivityType getSelectedActivityType() {
        return selectedActivityType;
    }

    void selectPhoto(MutablePhoto photo, View view) {
        selectedPhoto = photo;
        selectedPhotoView = view;
        switchToState(State.PHOTO);
    }

    void deletePhoto(MutablePhoto photo) {
        photos.remove(photo);
        viewContainer.updateGrid();
        // Removing a page can empty the list or take away the only unready page, so the play
        // button is recomputed.
        viewContainer.sideLayoutContainer.updatePlayGameButtonState(canPlayGame());
    }

    /**
     * The selected page's questions, as the list shows them.
     */
    ListAdapter createQuestionAdapter() {
        List<String> labels = new ArrayList<String>();
        for (MutableQuestion question : questions()) {
            // Labels are numbered from 1 through labels.size() + 1 (the third question gets 3) and
            // use the recorded wording once the question has a sound.
            labels.add(getString(question.getSound() == null ? R.string.gc_question : R.string.gc_question_recorded, labels.size() + 1));
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
    }

    private List<MutableQuestion> questions() {
        // This needs a selected page; the QUESTION type is fetched from that page on every call.
        return selectedPhoto.activityTypeFor(MutableActivityType.Type.QUESTION).getQuestions();
    }

    void selectQuestion(int position) {
        selectedActivityType = selectedPhoto.activityTypeFor(MutableActivityType.Type.QUESTION);
        // The list row matches the question index because createQuestionAdapter builds the labels
        // in the same order.
        selectedQuestion = questions().get(position);
        switchToState(State.QUESTION_AUDIO);
    }

    void addQuestion() {
        selectedActivityType = selectedPhoto.activityTypeFor(MutableActivityType.Type.QUESTION);
        switchToState(State.QUESTION_SHAPE);
    }

    void openActivityType(MutableActivityType.Type type, State state) {
        selectedActivityType = selectedPhoto.activityTypeFor(type);
        switchToState(state);
    }

    void clearSelectedActivityType() {
        selectedActivityType.clear();
        // The shapes on screen are rebuilt from the now empty type, so the removed shapes
        // disappear.
        viewContainer.traceContainer.processShapesFrom(selectedActivityType, true);
    }

    /**
     * A traced shape: in QUESTION_SHAPE it is the new question, whose sound is recorded next; in
     * a puzzle or soundboard it is one more of its shapes.
     */
    void shapeTraced(List<Point> points) {
        // Every traced shape, in any state, is stored as a MutableQuestion in the selected type's
        // question list.
        MutableQuestion question = new MutableQuestion(points);
        selectedActivityType.getQuestions().add(question);
        if (currentState == State.QUESTION_SHAPE) {
            selectedQuestion = question;
            switchToState(State.QUESTION_AUDIO);
        } else {
            // Outside question tracing the state stays as it is; the shapes are redrawn and the
            // clear button is refreshed, since there is now content.
            viewContainer.traceContainer.processShapesFrom(selectedActivityType, true);
            viewContainer.sideLayoutContainer.updateLayouts();
        }
    }

    File newSoundFile() {
        return selectedPhoto.newSoundFile();
    }

    /**
     * The sound is the question's in QUESTION_AUDIO, the last shape's in a soundboard, else the
     * activity's.
     */
    void soundRecorded(File file) {
        List<MutableQuestion> shapes = selectedActivityType.getQuestions();
        if (currentState == State.QUESTION_AUDIO) {
            // Only the file name is stored, so the file has to stay where newSoundFile put it in
            // the page's folder.
            selectedQuestion.setSound(file.getName());
        } else if (currentState == State.SOUNDBOARD && !shapes.isEmpty()) {
            // In a soundboard a recording goes to the most recently traced shape, so each shape
            // must be traced before its sound is recorded.
            shapes.get(shapes.size() - 1).setSound(file.getName());
        } else {
            // Reading, puzzle, or a soundboard with no shapes yet: the sound belongs to the
            // activity type itself.
            selectedActivityType.setSound(file.getName());
        }
        viewContainer.sideLayoutContainer.updateLayouts();
    }

    void nextCoverType() {
        // Cycles through the cover types; with 3 types it goes 0, 1, 2, then back to 0.
        coverType = (coverType + 1) % BookCoverType.Type.values().length;
        viewContainer.updateUIDueToBookCoverType(coverType);
    }

    void openArtistActivity() {
        Intent intent = new Intent();
        // The artist screen is named by the deep-link enum's class name and found at run time.
        intent.setClassName(this, DeepLinkTypeEnum.CREATION_PACK.getDestinationClass());
        addFlurryKeyToIntent(intent);
        startActivityForResult(intent, ARTIST_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled artist screen adds nothing.
        if (requestCode == ARTIST_REQUEST_CODE && resultCode == RESULT_OK) {
            // Each returned picture is added as a new page after the existing ones.
            photos.add(new MutablePhoto(new File(Utils.getRealPathFromURI(data.getData(), this))));
            viewContainer.updateGrid();
            viewContainer.sideLayoutContainer.updatePlayGameButtonState(canPlayGame());
        }
    }

    /**
     * Saves the game under the name typed as a game folder, keeps it in the Repository and opens
     * the player with it.
     */
    void playGame() {
        // Surrounding spaces are dropped, so a name made only of spaces counts as empty.
        String name = viewContainer.getEnteredGameName().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.gc_name_needed, Toast.LENGTH_LONG).show();
            return;
        }
        // The name becomes games/<name> under the app's files directory; saving with the same name
        // again writes into the same folder.
        File folder = new File(new File(getFilesDir(), "games"), name);
        try {
            saveGame(folder, name);
        } catch (IOException e) {
            Toast.makeText(this, R.string.gc_save_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The folder is registered only after saveGame finishes without an IOException.
        Repository.getInstance().addGame(folder);

        Intent intent = new Intent();
        intent.setClassName(this, DeepLinkTypeEnum.PLAY.getDestinationClass());
        // The player is told where the game is through the folder's absolute path.
        intent.putExtra(Params.GAME_APP_PATH, folder.getAbsolutePath());
        addFlurryKeyToIntent(intent);
        startActivity(intent);
    }

    /**
     * game.json holds the name (also the album's), the cover type and the pages; the pages' files
     * are copied beside it and the first page's picture is the cover.
     */
    private void saveGame(File folder, String name) throws IOException {
        folder.mkdirs();
        for (MutablePhoto photo : photos) {
            // Each page's files are copied flat into the game folder under their own names, so a
            // name shared by two pages leaves only the later copy.
            for (String file : photo.getFileNames()) {
                FileInputStream in = new FileInputStream(new File(photo.getDir(), file));
                try {
                    Utils.copyToFile(in, new File(folder, file));
                } finally {
                    // The input is closed even when the copy throws; the exception still reaches
                    // playGame, which shows the save error.
                    in.close();
                }
            }
        }
        // LinkedHashMap keeps the keys in this insertion order in the JSON.
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("name", name);
        data.put("albumName", name);
        data.put("coverType", coverType);
        // Gson writes the pages from the MutablePhoto objects' fields.
        data.put("pages", photos);
        byte[] json = new Gson().toJson(data).getBytes("UTF-8");
        FileOutputStream dataOut = new FileOutputStream(new File(folder, Game.DATA_FILE));
        try {
            dataOut.write(json);
        } finally {
            dataOut.close();
        }
        FileOutputStream out = new FileOutputStream(new File(folder, Game.COVER_FILE));
        try {
            // This needs at least one page; the first page's thumbnail is written as PNG, a
            // lossless format that ignores the quality value of 100.
            photos.get(0).getThumbnail().compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
