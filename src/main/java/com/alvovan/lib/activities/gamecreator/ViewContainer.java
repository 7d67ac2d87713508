/*
 * Builds the game creator screen and moves it between editing states. The constructor inflates the
 * layout, makes it the activity's content, and creates the trace and side layout containers that
 * the other methods drive. On the scroll view's first measure, the game area, grid, trace view,
 * right image and side layouts are sized. After the first global layout, the activity is asked to
 * enter the NORMAL state. switchToState sets up the grid and trace view for the new state, then
 * slides that state's side layout in. If a layout is already showing, it is first slid out, with
 * viewToAppear and viewToDisappear passed between the two animation listeners.
 */
package com.alvovan.lib.activities.gamecreator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.BookCoverType;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableQuestion;
import com.alvovan.lib.shelf.GameCreatorGrid;
import com.alvovan.lib.shelf.GameCreatorGridAdapter;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.utils.Utils;
import com.alvovan.lib.views.HorizontalScrollView;

public class ViewContainer {
    /**
     * Helpers this class drives on every state change; setupWidth also passes them the computed
     * game rectangle.
     */
    SideLayoutContainer sideLayoutContainer;
    TraceViewContainer traceContainer;

    private GameCreatorActivity activity;
    private HorizontalScrollView scrollView;
    private Animation slideLeftAnimation;
    private Animation slideRightAnimation;
    private GameCreatorGrid gridView;
    private ViewGroup areaLinearLayout;
    private ViewGroup viewToDisappear;
    private ViewGroup viewToAppear;
    private ViewGroup parentView;

    /**
     * Pixel amounts by which a state's scroll stops short of the end. NORMAL, PHOTO,
     * QUESTION_AUDIO, QUESTION_PATH and READING are replaced in the constructor by dp sizes
     * converted to pixels; SOUNDBOARD_LEFT_OFFSET keeps its initializer.
     */
    int NORMAL_LEFT_OFFSET = 1;
    int PHOTO_LEFT_OFFSET = 1;
    int QUESTION_AUDIO_LEFT_OFFSET = 1;
    int QUESTION_PATH_LEFT_OFFSET = 1;
    int READING_LEFT_OFFSET = 1;
    int SOUNDBOARD_LEFT_OFFSET = 1;

    ViewContainer(GameCreatorActivity activity) {
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and then set as content, so the findViewById calls in the setup
        // methods below only work after this pair of lines.
        parentView = (ViewGroup) inflater.inflate(R.layout.game_creator_layout, null, false);
        activity.setContentView(parentView);

        // Created before the scroll view is set up, because its measure callback calls setupWidth,
        // which sizes both of these containers.
        traceContainer = new TraceViewContainer(activity, this);
        sideLayoutContainer = new SideLayoutContainer(activity, this);

        setupScrollView();
        setupGridView();
        setupAnimations();
        areaLinearLayout = (ViewGroup) activity.findViewById(R.id.areaLinearLayout);

        // The int cast truncates the converted pixel value toward zero.
        NORMAL_LEFT_OFFSET = (int) Utils.convertDpToPixel(100, activity);
        PHOTO_LEFT_OFFSET = (int) Utils.convertDpToPixel(150, activity);
        QUESTION_AUDIO_LEFT_OFFSET = (int) Utils.convertDpToPixel(150, activity);
        QUESTION_PATH_LEFT_OFFSET = (int) Utils.convertDpToPixel(100, activity);
        READING_LEFT_OFFSET = (int) Utils.convertDpToPixel(150, activity);
    }

    /**
     * Picks the offset for the activity's current state. PUZZLE and SOUNDBOARD reuse
     * QUESTION_PATH_LEFT_OFFSET, and any state without a case gives 0, which scrolls fully to the
     * target.
     */
    private int getMinOffset() {
        int offset = 0;

        GameCreatorActivity.State state = activity.getCurrentState();
        switch (state) {
            case NORMAL:
                offset = NORMAL_LEFT_OFFSET;
                break;
            case PHOTO:
                offset = PHOTO_LEFT_OFFSET;
                break;
            case QUESTION_AUDIO:
                offset = QUESTION_AUDIO_LEFT_OFFSET;
                break;
            case QUESTION_SHAPE:
                offset = QUESTION_PATH_LEFT_OFFSET;
                break;
            case READING:
                offset = READING_LEFT_OFFSET;
                break;
            case PUZZLE:
                offset = QUESTION_PATH_LEFT_OFFSET;
                break;
            case SOUNDBOARD:
                offset = QUESTION_PATH_LEFT_OFFSET;
                break;
            default:
                break;

        }

        return offset;
    }

    /**
     * Returns false and changes nothing while a slide or trace resize animation runs, so callers
     * must retry; otherwise it configures the views and returns true. Only NORMAL re-enables the
     * grid; every other case disables it, so grid clicks are ignored there. question is
     * dereferenced only for QUESTION_AUDIO and activityType only for PUZZLE and SOUNDBOARD, so
     * those arguments must be non-null for those states.
     */
    boolean switchToState(GameCreatorActivity.State newState, MutableActivityType activityType, MutableQuestion question) {
        boolean result = true;

        if(isAnimationRunning()) {
            result = false;
        } else {
            switch (newState) {
                case NORMAL:
                    // Leaving the editing states clears the question list adapter and hides the
                    // trace view.
                    sideLayoutContainer.updatePlayGameButtonState(activity.canPlayGame());

                    sideLayoutContainer.setQuestionListAdapter(null);
                    traceContainer.hideTraceView();
                    enableGrid();
                    break;
                case PHOTO:
                    disableGrid();
                    traceContainer.disableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    // The question list adapter is supplied by the activity each time PHOTO is
                    // entered.
                    sideLayoutContainer.setQuestionListAdapter(activity.createQuestionAdapter());
                    traceContainer.showTraceView();
                    break;
                case QUESTION_AUDIO:
                    sideLayoutContainer.resetBackButtons();
                    disableGrid();
                    traceContainer.disableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    // The shape points shown come from the given question.
                    traceContainer.setShapePoints(question.getPoints());
                    sideLayoutContainer.setupQuestionSublayouts();
                    traceContainer.showTraceView();
                    break;
                case QUESTION_SHAPE:
                    sideLayoutContainer.resetBackButtons();
                    disableGrid();
                    traceContainer.enableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    sideLayoutContainer.setupTraceSublayout();
                    traceContainer.showTraceView();
                    break;
                case READING:
                    sideLayoutContainer.resetBackButtons();
                    disableGrid();
                    traceContainer.disableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    traceContainer.showTraceView();
                    sideLayoutContainer.updateReadingButton();
                    sideLayoutContainer.updateRecordButtonTitle();
                    break;
                case PUZZLE:
                    sideLayoutContainer.resetBackButtons();
                    disableGrid();
                    traceContainer.enableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    // Both PUZZLE and SOUNDBOARD rebuild the shapes from the activity type with
                    // editing enabled.
                    traceContainer.processShapesFrom(activityType, true);
                    traceContainer.showTraceView();
                    sideLayoutContainer.updatePuzzleButton();
                    sideLayoutContainer.updateRecordButtonTitle();
                    break;

                case SOUNDBOARD:
                    sideLayoutContainer.resetBackButtons();
                    disableGrid();
                    traceContainer.enableTrace();
                    traceContainer.setTraceImageIfNeeded();
                    traceContainer.processShapesFrom(activityType, true);
                    traceContainer.showTraceView();
                    sideLayoutContainer.updateSoundboardButton();
                    sideLayoutContainer.updateRecordButtonTitle();
                    break;
                default:
                    break;
            }

            // Runs for every state, including ones without a case, once the state-specific setup
            // is done.
            animateViewIn(sideLayoutContainer.getLayoutForState(newState));
        }
        return result;
    }

    ViewGroup getParentView() {
        return parentView;
    }

    /**
     * Functions regarding the Book's GridView
     */

    private void setupGridView() {
        gridView = (GameCreatorGrid)activity.findViewById(R.id.movable_grid);

        // Photo selection and deletion from the grid are forwarded unchanged to the activity.
        gridView.setGameAction(new GameCreatorGrid.GameEdit() {
            @Override
            public void selectPhoto(MutablePhoto photo, View view) {
                activity.selectPhoto(photo, view);
            }

            @Override
            public void deletePhoto(MutablePhoto photo) {
                activity.deletePhoto(photo);
            }
        });
        gridView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are acted on only while the grid is enabled. Each clicked view's tag must
                // be a PhotoViewWrapper, and only the add-photo cell opens the artist activity.
                if(gridView.isEnabled()) {
                    GameCreatorGridAdapter.PhotoViewWrapper wrapper = (GameCreatorGridAdapter.PhotoViewWrapper) v.getTag();
                    if(wrapper.isAddPhotoView()) {
                        activity.openArtistActivity();
                    }
                }
            }
        });
        gridView.setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Refreshes the grid data and writes the name into the grid's edit text, where
     * getEnteredGameName reads it back.
     */
    void updateGridWithName(String gameName) {
        gridView.notifyDataSetChanged();
        gridView.getEditText().setText(gameName);
    }

    private void disableGrid() {
        gridView.setEnabled(false);
    }

    private void enableGrid() {
        gridView.setEnabled(true);
    }

    /**
     * Posts the refresh to the UI thread so that callers on other threads can request it.
     */
    void updateGridOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGrid();
            }
        });
    }

    void updateGrid() {

        gridView.notifyDataSetChanged();
    }

    void hideGridView() {
        gridView.setVisibility(View.INVISIBLE);
    }

    void showGridView() {
        gridView.setVisibility(View.VISIBLE);
    }

    void setGridAdapter(GameCreatorGridAdapter gameGridAdapter) {
        gridView.setAdapter(gameGridAdapter);
    }

    /**
     * The grid takes exactly the game rectangle's size; its layout params must be RelativeLayout
     * params for this cast.
     */
    private void setupGridSize(Rect gameRect) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gridView.getLayoutParams();
        params.width = gameRect.width();
        params.height = gameRect.height();
        gridView.setLayoutParams(params);
    }

    /**
     * The area is wider than the screen by threshold. For example, width 1280 and threshold 353
     * give a 1633 px wide area.
     */
    private void setupAreaSize(int width, int threshold) {
        int widthFull = width + threshold;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthFull, RelativeLayout.LayoutParams.MATCH_PARENT);
        areaLinearLayout.setLayoutParams(params);
    }

    /**
     * Fills the space from the game rectangle's right edge to the screen edge; for gameRect.right
     * 1133 and width 1280 that is 147 px.
     */
    private void setupRightImageSize(Rect gameRect, int width) {
        View rightView = activity.findViewById(R.id.right_side_image_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rightView.getLayoutParams();
        params.width = width - gameRect.right;
        rightView.setLayoutParams(params);
    }

    boolean isEditMode() {
        return gridView.isEditMode();
    }

    /**
     * The side layout's edit button is refreshed after the grid changes mode, so it reflects the
     * new value.
     */
    void setEditMode(boolean editMode) {
        gridView.setEditMode(editMode);

        sideLayoutContainer.updateEditButtonState();
    }

    /**
     * The stored int is mapped to a cover type, which sets the parent's color, the scroll view's
     * background and the side layouts.
     */
    void updateUIDueToBookCoverType(int coverTypeInt) {
        BookCoverType.Type coverType = BookCoverType.typeWithInt(coverTypeInt);
        parentView.setBackgroundColor(BookCoverType.colorForType(coverType));
        BookCoverType.setBackgroundResource(scrollView, coverType);

        sideLayoutContainer.updateUIDueToBookCoverType(coverTypeInt);
    }

    String getEnteredGameName() {
        return gridView.getEditText().getText().toString();
    }

    void switchEditMode() {
        setEditMode(!isEditMode());
    }


    /**
     * Functions regarding the Scroll View
     */

    private void setupScrollView() {
        scrollView = (HorizontalScrollView) activity.findViewById(R.id.swipeLeftScrollView);
        scrollView.setBackgroundColor(Color.CYAN);

        // Only the first measure pass sizes the layout; later passes are ignored, so a later
        // change in screen size is not picked up here.
        scrollView.setMeasureListener(new HorizontalScrollView.OnMeasureListener() {
            @Override
            public void measureInvoked(boolean firstTime, int widthMeasureSpec, int heightMeasureSpec) {

                if(firstTime) {
                    int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                    int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                    setupWidth(measuredWidth, measuredHeight);
                }
            }
        });
        // With user scrolling off, the view only moves through scrollTo from the animation code.
        scrollView.setScrollingEnabled(false);
        // The listener removes itself on its first callback, so the switch to NORMAL happens once,
        // after the first layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity.switchToState(GameCreatorActivity.State.NORMAL);

                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The game area is a square whose side is the padded window height divided by 0.75, centered
     * horizontally. If padding converts to 10 px with height 760 and width 1280, the window is 740
     * tall, the side is 986 (truncated), the offset is (1280-986)/2 = 147, and gameRect is (147,
     * 0, 1133, 740). When the side exceeds the width, the offset clamps to 0 and the rect spans
     * the full width.
     */
    private void setupWidth(int width, int height) {
        Log.d("setupWidth", "w: "+width+" h: "+height);
        int widthMenu = (int) Utils.convertDpToPixel(250, activity);
        int padding = (int) Utils.convertDpToPixel(5, activity);

        Rect windowRect = new Rect(0, 0, width, height - padding * 2);
        int areaHeight = (int) (windowRect.height() / .75f);

        int areaWidth = areaHeight;
        int offset = Math.max(0, (windowRect.width() - areaWidth) / 2);

        Rect gameRect = new Rect(windowRect.left + offset, windowRect.top, windowRect.width() - offset, windowRect.height());

        // The extra area width is the menu width minus the game rectangle's left edge.
        setupAreaSize(width, widthMenu - gameRect.left);
        traceContainer.setupTraceSize(gameRect);
        setupGridSize(gameRect);
        setupRightImageSize(gameRect, width);

        sideLayoutContainer.setupWidth(gameRect, width);
    }

    private void scrollTo(int x) {
        scrollView.smoothScrollTo(x, 0);
    }

    private int getMaxScrollAmount() {
        return scrollView.getMaxScrollAmount();
    }

    /**
     * Functions regarding animations
     */
    boolean isAnimationRunning() {
        boolean slideRightRunning = slideRightAnimation.hasStarted() && !slideRightAnimation.hasEnded();
        boolean slideLeftRunning = slideLeftAnimation.hasStarted() && !slideLeftAnimation.hasEnded();

        return slideRightRunning || slideLeftRunning || traceContainer.isResizeAnimationRunning();
    }

    /**
     * With a layout already shown, only the slide-out starts here; its end listener scrolls and
     * then slides the new layout in. Otherwise the view scrolls and slides in at once.
     */
    private void animateViewIn(ViewGroup viewToAnimate) {
        viewToAppear = viewToAnimate;

        // viewToDisappear is non-null only after a slide-in has finished. It is set in
        // slideRight's onAnimationEnd and cleared in slideLeft's.
        if(viewToDisappear != null) {
            // The side layout for the new state is held in viewToAppear until the slide-out
            // finishes.
            viewToDisappear.startAnimation(slideLeftAnimation);

        } else {
            scrollTo(getMaxScrollAmount() - getMinOffset());
            viewToAppear.startAnimation(slideRightAnimation);
        }
    }

    private void setupAnimations() {
        slideLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_to_left);
        slideRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.show_to_right);

        slideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The outgoing layout's children are disabled for the length of the slide-out.
                UiUtils.setViewGroupEnabled(viewToDisappear, false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This scroll target is 250 dp in pixels minus the state offset, whereas the
                // direct path in animateViewIn uses the scroll view's max scroll amount.
                int maxScroll = (int) Utils.convertDpToPixel(250, activity);

                scrollTo(maxScroll - getMinOffset());

                if(viewToAppear != null) {
                    Handler handler = new Handler();
                    // The slide-in starts 300 ms after the slide-out ends and reads viewToAppear
                    // when it runs, not when it is posted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewToAppear.startAnimation(slideRightAnimation);
                        }
                    }, 300);
                }
                // Clearing viewToDisappear marks that no layout is shown until the next slide-in
                // ends and sets it again.
                viewToDisappear.setVisibility(View.INVISIBLE);
                viewToDisappear = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The incoming layout becomes visible as it starts to slide but stays disabled
                // until after the slide ends.
                viewToAppear.setVisibility(View.VISIBLE);
                UiUtils.setViewGroupEnabled(viewToAppear, false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shown layout is recorded so that the next state change slides it out first.
                viewToDisappear = viewToAppear;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Input is re-enabled 300 ms after the slide ends, then the play button
                        // and the side layouts are refreshed.
                        UiUtils.setViewGroupEnabled(viewToAppear, true);

                        sideLayoutContainer.updatePlayGameButtonState(activity.canPlayGame());

                        sideLayoutContainer.updateLayouts();
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}
