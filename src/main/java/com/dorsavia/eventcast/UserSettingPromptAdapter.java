/*
 * Feeds a grid of prompt responses, building one square PotentialResponseCVC per response and
 * tracking which response keys are selected. The selection limits come from the prompt's selectMin
 * and selectMax, each defaulting to 1. When a cell reports a change, its key is added to or
 * removed from the set, every visible cell is rebound so its selectability matches the new count,
 * and updateCanContinue sends the listener whether the count is within limits plus a hint text.
 * The constructor also sends this once, without animation, for the empty starting selection.
 */
package com.dorsavia.eventcast;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingPromptResponseVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingPromptVM;

import java.util.HashSet;
import java.util.Set;

public class UserSettingPromptAdapter extends BaseAdapter {
    private Context context;
    private UserSettingPromptVM userSettingPromptVM;
    int gridSpacing = 10;
    Boolean iconsStyled = false;
    /**
     * Keys of the selected responses; the set's size is the selected count that is checked against
     * the limits.
     */
    Set<String> visuallySelectedResponseIds = new HashSet<>();
    int minAllowed = 1;
    int maxAllowed = 1;
    private LayoutInflater inflater;
    public UserSettingPromptAdapterListener listener;

    /**
     * The listener is stored before updateCanContinue runs, so it receives the initial state.
     * context has to be an Activity, because getView casts it to read the display metrics.
     */
    public UserSettingPromptAdapter(Context context, UserSettingPromptVM userSettingPromptVM, UserSettingPromptAdapterListener userSettingPromptSCListener) {
        this.context = context;
        this.userSettingPromptVM = userSettingPromptVM;
        this.inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.listener = userSettingPromptSCListener;

        if (this.userSettingPromptVM.userSettingPrompt.selectMin != null) {
            Log.d("Atlanta", "EDD 1");

            minAllowed = this.userSettingPromptVM.userSettingPrompt.selectMin;
        }

        if (this.userSettingPromptVM.userSettingPrompt.selectMax != null) {
            Log.d("Atlanta", "EDD 2");

            maxAllowed = this.userSettingPromptVM.userSettingPrompt.selectMax;
        }

        updateCanContinue(false);
    }

    public interface UserSettingPromptAdapterListener {
        void userSettingPromptSCDidUpdate(Boolean canContinue, String statusText, Set<String> selectedResponseIds, Boolean animated, UserSettingPromptAdapter adapter);
    }

    public int getCount() {
        return this.userSettingPromptVM.objects().size();
    }

    public Object getItem(int position) {
        return this.userSettingPromptVM.objects().get(position);
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * A new cell is built only when no view is recycled and the item is a response; a recycled
     * view is cast to PotentialResponseCVC and rebound.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Object object = getItem(position);

        PotentialResponseCVC potentialResponseCVC = null;

        if (view == null) {
            if (object.getClass() == UserSettingPromptResponseVM.class) {
                potentialResponseCVC = new PotentialResponseCVC(context);

                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int usableHeight = metrics.heightPixels;
                final int screenWidth = metrics.widthPixels;
                final float density = metrics.density;
                // gridSpacing is in dp. At density 3 it becomes 30 pixels, so on a 1080-pixel-wide
                // screen the side below is (1080 - 90) / 2 = 495 pixels.
                int spacingPixels = Math.round(gridSpacing * density);

                // Two square cells per row, separated by three gaps
                potentialResponseCVC.setLayoutParams(new AbsListView.LayoutParams((screenWidth - (spacingPixels * 3)) / 2, (screenWidth - (spacingPixels * 3)) / 2));
            }
        } else {
            potentialResponseCVC = (PotentialResponseCVC) view;
        }

        if (object.getClass() == UserSettingPromptResponseVM.class) {
            final UserSettingPromptResponseVM userSettingPromptResponseVM = (UserSettingPromptResponseVM) object;

            potentialResponseCVC.titleLabel.setText(userSettingPromptResponseVM.userSettingPromptResponseTitle());

            Boolean isVisuallySelected = visuallySelectedResponseIds.contains(userSettingPromptResponseVM.userSettingPromptResponse.key);
            // A cell can be newly selected only while fewer than maxAllowed are selected; with max
            // 2 and two keys chosen, the other cells become unselectable and shake on tap.
            Boolean isVisuallySelectable = visuallySelectedResponseIds.size() < maxAllowed;

            // Selected cells are always passed as selectable so they stay tappable for
            // deselection. No animation is used because every refresh rebinds the cells.
            potentialResponseCVC.setUp(isVisuallySelected, isVisuallySelected ? true : isVisuallySelectable, false, new PotentialResponseCVC.CompletionHandler() {
                @Override
                public void handle(String output) {

                }
            });

            // The listener is replaced on every bind, so it always refers to the response now
            // shown in this possibly recycled cell.
            potentialResponseCVC.listener = new PotentialResponseCVC.PotentialResponseCVCListener() {
                @Override
                public void potentialResponseCVCDidUpdate(Boolean isVisuallySelected, PotentialResponseCVC potentialResponseCVC) {
                    Log.d("BALI", "That title:" + userSettingPromptResponseVM.userSettingPromptResponse.title);

                    if (isVisuallySelected) {
                        visuallySelectedResponseIds.add(userSettingPromptResponseVM.userSettingPromptResponse.key);
                    } else {
                        visuallySelectedResponseIds.remove(userSettingPromptResponseVM.userSettingPromptResponse.key);
                    }

                    // Refreshing rebinds all cells, so reaching or leaving the max limit changes
                    // the other cells' selectability.
                    refreshList();
                    updateCanContinue(true);
                }
            };
        }

        return potentialResponseCVC;
    }

    /**
     * canContinue is true when the count lies within minAllowed to maxAllowed inclusive. Later
     * checks overwrite earlier text, so the last matching case sets the hint.
     */
    void updateCanContinue(Boolean animated) {
        Boolean canContinue = visuallySelectedResponseIds.size() >= minAllowed && visuallySelectedResponseIds.size() <= maxAllowed;

        String statusText = "";

        int amountSelected = visuallySelectedResponseIds.size();

        // For an exact count, min = max = 3 with one chosen gives "Please select 2 more options."
        // Reaching 1 of 1 clears the text, and counts past the limit leave it empty.
        if (minAllowed == maxAllowed) {
            if (amountSelected == 0) {
                statusText = "Select " + minAllowed + " option" + (minAllowed == 1 ? "" : "s") + ".";
            } else if (amountSelected < minAllowed) {
                statusText = "Please select " + (minAllowed - amountSelected) + " more option" + ((minAllowed - amountSelected) == 1 ? "" : "s") + ".";

            }

            if (amountSelected == minAllowed) {
                if (amountSelected == 1) {
                    statusText = "";
                } else {
                    statusText = "You've selected the max amount of options.";
                }
            }
        } else if (minAllowed < maxAllowed) {
            // When max equals the number of items, the hint is fixed no matter how many are
            // selected.
            if (maxAllowed == userSettingPromptVM.objects().size()) {
                statusText = "Select all that apply.";
            } else {
                if (amountSelected == 0) {
                    if (minAllowed + 1 == maxAllowed) {
                        statusText = "Select " + minAllowed + " or " + maxAllowed + " options.";
                    } else {
                        statusText = "Select " + minAllowed + " to " + maxAllowed + " options.";
                    }
                } else if (amountSelected < minAllowed) {
                    statusText = "Please select at least " + (minAllowed - amountSelected) + " more option" + ((minAllowed - amountSelected) == 1 ? "" : "s") + ".";

                }

                // This overrides the zero-count text when minAllowed is 0. With min 1, max 4 and
                // two selected it gives "You can select up to 2 more options."
                if (amountSelected >= minAllowed) {
                    statusText = "You can select up to " + (maxAllowed - amountSelected) + " more option" + ((maxAllowed - amountSelected) == 1 ? "" : "s") + ".";
                }

                if (amountSelected == maxAllowed) {
                    statusText = "You've selected the max amount of options.";
                }
            }
        }

        // When minAllowed exceeds maxAllowed, no hint is set and canContinue is always false.
        if (listener != null) {
            listener.userSettingPromptSCDidUpdate(canContinue, statusText, visuallySelectedResponseIds, animated, this);
        }
    }
}
