/*
 * Feeds the SendChallenge list view with rows built from the activity's own fields: tabMode, the
 * competitors, friends and neighbors lists, selectedUsers, neighborTotal and portraitCache.
 * getCount sizes the list from the current tab, while getView asks the activity for each row's
 * type and data through getItemType and getItem, so those three must agree on what each position
 * holds. Each row type inflates its own layout once and keeps a SendChallengeCellHolder in the
 * view's tag; a recycled view is reused only when that holder's type matches. Every bind rewrites
 * all the row's fields, including checkbox state and avatar.
 */
package com.wiyun.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.model.json.UserProfile;

final class SendChallengeAdapter extends BaseAdapter {
    SendChallengeAdapter(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public int getCount() {
        // An unknown tab mode falls through the switch and yields 0 rows.
        int n = 0;

        // Tabs 1 and 3 still report one row when their list is empty, so a single row is shown
        // even with no entries behind it.
        switch (challenge.tabMode) {
        case 1:
            n = challenge.competitors.isEmpty() ? 1 : challenge.competitors.size();
            break;

        case 3:
            n = challenge.friends.isEmpty() ? 1 : challenge.friends.size();
            break;

        case 2:
            // One row beyond the neighbors, e.g. 10 neighbors give 11 rows; case 5 in getView
            // reads the neighbor counts for that extra row.
            n = challenge.neighbors.size() + 1;
            break;
        }

        return n;
    }

    @Override
    public Object getItem(int position) {
        // Returns null; getView reads row data through challenge.getItem instead of this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cell types: 1 friend, 2 help text, 3 neighbor, 4 score, 5 load-more hint
        switch (challenge.getItemType(position)) {
        case 4:
            // Score row: the item at this position is cast to UserProfile, so getItemType must
            // return 4 only where getItem returns a UserProfile.
            UserProfile user = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder scoreCell;

            // Inflate only when there is no view to recycle or the recycled holder is of another
            // row type; otherwise the cached child views are reused. The tag cast holds because
            // every branch sets a SendChallengeCellHolder as the tag.
            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 4)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_score"), null);
                scoreCell = new SendChallengeCellHolder();

                scoreCell.type = 4;
                scoreCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                scoreCell.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                scoreCell.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                scoreCell.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));
                scoreCell.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));

                view.setTag(scoreCell);
            } else {
                scoreCell = (SendChallengeCellHolder) view.getTag();
            }

            scoreCell.title.setText(user.getName());
            // The score is turned into a string first, so the format string receives it as text.
            scoreCell.detail.setText(String.format(ResourceLookup.getString("wy_label_best_score_is_x"),
                    String.valueOf(user.getScore())));
            // The subtitle is shown only for status 1; GONE otherwise, so it takes no space.
            scoreCell.subtitle.setVisibility(user.getStatus() == 1 ? View.VISIBLE : View.GONE);
            // The checkbox mirrors whether the user's id is a key in selectedUsers; setting it on
            // every bind keeps a recycled row from showing another user's check.
            scoreCell.checkBox.setChecked(challenge.selectedUsers.containsKey(user.getId()));

            // The avatar bitmap comes from ImageHelper using portraitCache, a key made from "p_"
            // and the user id, the avatar URL and the female flag.
            scoreCell.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", user.getId()),
                    user.getAvatarUrl(), user.isFemale()));

            break;

        case 5:
            // Load-hint row; it shows no per-position data, only the neighbor counts.
            final SendChallengeCellHolder hintCell;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 5)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_load_hint"), null);
                hintCell = new SendChallengeCellHolder();

                hintCell.type = 5;
                hintCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                hintCell.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));

                view.setTag(hintCell);
            } else {
                hintCell = (SendChallengeCellHolder) view.getTag();
            }

            final int total = challenge.neighborTotal;
            final int count = challenge.neighbors.size();
            // When fewer neighbors are loaded than the total, offer the next batch capped at 25:
            // total 60 with 50 loaded gives remaining 10 and the label says 10; total 100 with 50
            // loaded says 25.
            if (count < total) {
                int remaining = total - count;
                final int countToLoad = (remaining > 25) ? 25 : remaining;
                hintCell.title.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_load_next_x_more"),
                        countToLoad));
            } else {
                // All loaded, or a count at or above the total: the no-more text is set by
                // resource id.
                hintCell.title.setText(ResourceLookup.findStringId("wy_send_challenge_label_no_more_to_load"));
            }
            // The subtitle shows count of total, e.g. 50 of 60; this string is read through the
            // activity's getString rather than ResourceLookup.getString.
            hintCell.subtitle.setText(String.format(challenge.getString(ResourceLookup.findStringId("wy_send_challenge_label_showing_x_of_y")),
                    count, total));

            break;

        case 1:
            // Friend row: the item is cast to UserProfile, as in the score row.
            final UserProfile friendUser = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder friendCell;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 1)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_friend"), null);
                friendCell = new SendChallengeCellHolder();

                friendCell.type = 1;
                friendCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                friendCell.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                friendCell.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                friendCell.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));
                friendCell.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));

                view.setTag(friendCell);
            } else {
                friendCell = (SendChallengeCellHolder) view.getTag();
            }

            friendCell.title.setText(friendUser.getName());
            friendCell.subtitle.setVisibility(friendUser.getStatus() == 1 ? View.VISIBLE : View.GONE);
            // The last-played line is hidden when the app name is null or empty and shown with it
            // otherwise; both branches set visibility so a recycled row never keeps the old state.
            if (TextUtils.isEmpty(friendUser.getLastAppName())) {
                friendCell.detail.setVisibility(View.GONE);
            } else {
                friendCell.detail.setVisibility(View.VISIBLE);
                friendCell.detail.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_last_played_x"),
                        friendUser.getLastAppName()));
            }
            friendCell.checkBox.setChecked(challenge.selectedUsers.containsKey(friendUser.getId()));

            friendCell.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", friendUser.getId()),
                    friendUser.getAvatarUrl(), friendUser.isFemale()));

            break;

        case 2:
            // Help row: the item here is cast to String, so getItemType must give 2 only for text
            // items.
            final String helpText = (String) challenge.getItem(position);
            final SendChallengeCellHolder helpCell;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 2)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_help"), null);
                helpCell = new SendChallengeCellHolder();

                helpCell.type = 2;
                helpCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));

                view.setTag(helpCell);
            } else {
                helpCell = (SendChallengeCellHolder) view.getTag();
            }

            helpCell.title.setText(helpText);

            break;

        case 3:
            // Neighbor row: like the friend row plus a distance line in extraText.
            final UserProfile neighborUser = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder neighborCell;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 3)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_neighbor"), null);
                neighborCell = new SendChallengeCellHolder();

                neighborCell.type = 3;
                neighborCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                neighborCell.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                neighborCell.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                neighborCell.extraText = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text4"));
                neighborCell.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));
                neighborCell.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));

                view.setTag(neighborCell);
            } else {
                neighborCell = (SendChallengeCellHolder) view.getTag();
            }

            neighborCell.title.setText(neighborUser.getName());
            neighborCell.subtitle.setVisibility(neighborUser.getStatus() == 1 ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(neighborUser.getLastAppName())) {
                neighborCell.detail.setVisibility(View.GONE);
            } else {
                neighborCell.detail.setVisibility(View.VISIBLE);
                neighborCell.detail.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_last_played_x"),
                        neighborUser.getLastAppName()));
            }
            // The distance line appears only when the device has a location; online status (1)
            // picks the now text over the recently text, and the value from haversineDistance
            // between the player's and the neighbor's coordinates fills the format.
            if (DeviceInfo.hasLocation()) {
                final boolean isOnline = neighborUser.getStatus() == 1;
                final double meters = ImageHelper.haversineDistance(
                        WiGame.getLatitude(), WiGame.getLongitude(),
                        neighborUser.getLatitude(), neighborUser.getLongitude());

                neighborCell.extraText.setVisibility(View.VISIBLE);
                neighborCell.extraText.setText(String.format(
                        challenge.getString(isOnline
                                ? ResourceLookup.findStringId("wy_send_challenge_label_now_from_me_x_kilometers")
                                : ResourceLookup.findStringId("wy_send_challenge_label_recently_from_me_x_kilometers")),
                        meters));
            } else {
                neighborCell.extraText.setVisibility(View.GONE);
            }
            neighborCell.checkBox.setChecked(challenge.selectedUsers.containsKey(neighborUser.getId()));

            neighborCell.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", neighborUser.getId()),
                    neighborUser.getAvatarUrl(), neighborUser.isFemale()));

            break;

        default:
            // Any other type from getItemType fails loudly instead of returning a wrong or null
            // view.
            throw new IllegalArgumentException("Unknown cell tag!");
        }

        return view;
    }

    /**
     * Owning activity; its fields are read directly and it also serves as the Context for
     * inflation and strings.
     */
    final SendChallenge challenge;
}
