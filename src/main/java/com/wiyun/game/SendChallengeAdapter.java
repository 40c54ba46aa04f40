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

/**
 * Row source for the challenge's recipient list. Row count depends on the tab, and row contents
 * come from the challenge's getItemType and getItem.
 */
final class SendChallengeAdapter extends BaseAdapter {
    SendChallengeAdapter(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public int getCount() {
        int n = 0;

        switch (challenge.tabMode) {
        case 1:
            // An empty list still yields one row, so the list is never blank on this tab.
            n = challenge.competitors.isEmpty() ? 1 : challenge.competitors.size();
            break;

        case 3:
            n = challenge.friends.isEmpty() ? 1 : challenge.friends.size();
            break;

        case 2:
            // Always one row more than the neighbors, even when there are none. For example, 25
            // neighbors give 26 rows.
            n = challenge.neighbors.size() + 1;
            break;
        }

        return n;
    }

    @Override
    public Object getItem(int position) {
        // Row data is read through challenge.getItem, not through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cell types: 1 friend, 2 help text, 3 neighbor, 4 score, 5 load-more hint
        switch (challenge.getItemType(position)) {
        // getViewTypeCount is not overridden, so the list may pass in a recycled row of any type.
        // Each case therefore re-inflates unless the holder type matches.
        case 4:
            UserProfile user = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder currentCell;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 4)) {
                // Inflated without a parent, so the list view supplies the layout params.
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_score"), null);
                currentCell = new SendChallengeCellHolder();

                currentCell.type = 4;
                currentCell.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                currentCell.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                currentCell.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                currentCell.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));
                currentCell.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));

                view.setTag(currentCell);
            } else {
                currentCell = (SendChallengeCellHolder) view.getTag();
            }

            currentCell.title.setText(user.getName());
            currentCell.detail.setText(String.format(ResourceLookup.getString("wy_label_best_score_is_x"),
                    String.valueOf(user.getScore())));
            currentCell.subtitle.setVisibility(user.getStatus() == 1 ? View.VISIBLE : View.GONE);
            // The check state comes from selectedUsers on each bind. A recycled row never keeps a
            // stale check.
            currentCell.checkBox.setChecked(challenge.selectedUsers.containsKey(user.getId()));

            // The cache key is the user id prefixed with "p_". The default image depends on the
            // user's gender when no cached bitmap exists.
            currentCell.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", user.getId()),
                    user.getAvatarUrl(), user.isFemale()));

            break;

        case 5:
            final SendChallengeCellHolder currentCell0;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 5)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_load_hint"), null);
                currentCell0 = new SendChallengeCellHolder();

                currentCell0.type = 5;
                currentCell0.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                currentCell0.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));

                view.setTag(currentCell0);
            } else {
                currentCell0 = (SendChallengeCellHolder) view.getTag();
            }

            final int total = challenge.neighborTotal;
            final int count = challenge.neighbors.size();
            // The hint offers at most 25 more rows. For example, a total of 60 with 25 loaded
            // leaves 35, so it shows 25. A total of 40 with 25 loaded shows 15.
            if (count < total) {
                int count0 = total - count;
                final int countToLoad = (count0 > 25) ? 25 : count0;
                currentCell0.title.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_load_next_x_more"),
                        countToLoad));
            } else {
                currentCell0.title.setText(ResourceLookup.findStringId("wy_send_challenge_label_no_more_to_load"));
            }
            // Always shows the loaded count against the total, for example "25 of 60", even when
            // nothing is left to load.
            currentCell0.subtitle.setText(String.format(challenge.getString(ResourceLookup.findStringId("wy_send_challenge_label_showing_x_of_y")),
                    count, total));

            break;

        case 1:
            final UserProfile user0 = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder currentCell1;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 1)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_friend"), null);
                currentCell1 = new SendChallengeCellHolder();

                currentCell1.type = 1;
                currentCell1.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                currentCell1.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                currentCell1.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                currentCell1.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));
                currentCell1.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));

                view.setTag(currentCell1);
            } else {
                currentCell1 = (SendChallengeCellHolder) view.getTag();
            }

            currentCell1.title.setText(user0.getName());
            currentCell1.subtitle.setVisibility(user0.getStatus() == 1 ? View.VISIBLE : View.GONE);
            // An empty or null last-app name hides the line. A row reused after a visible line is
            // reset here.
            if (TextUtils.isEmpty(user0.getLastAppName())) {
                currentCell1.detail.setVisibility(View.GONE);
            } else {
                currentCell1.detail.setVisibility(View.VISIBLE);
                currentCell1.detail.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_last_played_x"),
                        user0.getLastAppName()));
            }
            currentCell1.checkBox.setChecked(challenge.selectedUsers.containsKey(user0.getId()));

            currentCell1.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", user0.getId()),
                    user0.getAvatarUrl(), user0.isFemale()));

            break;

        case 2:
            final String item0 = (String) challenge.getItem(position);
            final SendChallengeCellHolder currentCell2;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 2)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_help"), null);
                currentCell2 = new SendChallengeCellHolder();

                currentCell2.type = 2;
                currentCell2.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));

                view.setTag(currentCell2);
            } else {
                currentCell2 = (SendChallengeCellHolder) view.getTag();
            }

            currentCell2.title.setText(item0);

            break;

        case 3:
            final UserProfile user1 = (UserProfile) challenge.getItem(position);
            final SendChallengeCellHolder currentCell3;

            if ((view == null) || (((SendChallengeCellHolder) view.getTag()).type != 3)) {
                view = LayoutInflater.from(challenge).inflate(ResourceLookup.findLayoutId("wy_list_item_checkbox_neighbor"), null);
                currentCell3 = new SendChallengeCellHolder();

                currentCell3.type = 3;
                currentCell3.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text"));
                currentCell3.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text2"));
                currentCell3.detail = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text3"));
                currentCell3.extraText = (TextView) view.findViewById(ResourceLookup.findViewId("wy_text4"));
                currentCell3.checkBox = (CheckBox) view.findViewById(ResourceLookup.findViewId("wy_checkbox"));
                currentCell3.avatar = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));

                view.setTag(currentCell3);
            } else {
                currentCell3 = (SendChallengeCellHolder) view.getTag();
            }

            currentCell3.title.setText(user1.getName());
            currentCell3.subtitle.setVisibility(user1.getStatus() == 1 ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(user1.getLastAppName())) {
                currentCell3.detail.setVisibility(View.GONE);
            } else {
                currentCell3.detail.setVisibility(View.VISIBLE);
                currentCell3.detail.setText(String.format(ResourceLookup.getString("wy_send_challenge_label_last_played_x"),
                        user1.getLastAppName()));
            }
            // Distance is shown only when the device has a location. Otherwise the line is hidden,
            // so a recycled row never shows old text.
            if (DeviceInfo.hasLocation()) {
                // The user's online status selects the "now" wording versus the "recently"
                // wording.
                final boolean isOnline = user1.getStatus() == 1;
                final double meters = ImageHelper.haversineDistance(
                        WiGame.getLatitude(), WiGame.getLongitude(),
                        user1.getLatitude(), user1.getLongitude());

                currentCell3.extraText.setVisibility(View.VISIBLE);
                currentCell3.extraText.setText(String.format(
                        challenge.getString(isOnline
                                ? ResourceLookup.findStringId("wy_send_challenge_label_now_from_me_x_kilometers")
                                : ResourceLookup.findStringId("wy_send_challenge_label_recently_from_me_x_kilometers")),
                        meters));
            } else {
                currentCell3.extraText.setVisibility(View.GONE);
            }
            currentCell3.checkBox.setChecked(challenge.selectedUsers.containsKey(user1.getId()));

            currentCell3.avatar.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(challenge.portraitCache, false,
                    ImageHelper.appendUrl("p_", user1.getId()),
                    user1.getAvatarUrl(), user1.isFemale()));

            break;

        default:
            // Reached only if getItemType returns a type other than 1 to 5.
            throw new IllegalArgumentException("Unknown cell tag!");
        }

        return view;
    }

    final SendChallenge challenge;
}
