/*
 * Adapts owner.shopItems for a list, one row per ShopItem, and reads the list's size and elements
 * from owner on every call. getView inflates the wy_list_item_achievement layout only for a new
 * row and caches its five child views in an ItemViewHolder stored as the row's tag. It then fills
 * the row: an unlock-time line shown only for unlocked items, the name, a description that is
 * replaced by a fixed secret label while a secret item is locked, the point value, and either a
 * cached icon or a lock drawable.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.model.json.ShopItem;

/**
 * Lists owner.shopItems, each element a ShopItem.
 */
final class AchievementListAdapter extends BaseAdapter {
  final Home owner;

  AchievementListAdapter(final Home owner) {
    this.owner = owner;
  }

  public final int getCount() {
    return owner.shopItems.size();
  }

  public final Object getItem(final int position) {
    return owner.shopItems.get(position);
  }

  public final long getItemId(final int position) {
    // The row id is just the position, so ids do not stay with an item when shopItems changes.
    return position;
  }

  public final View getView(final int position, final View convertView,
      final ViewGroup parent) {
    ItemViewHolder h = null;
    View v = convertView;
    // Only a new row is inflated and given a holder; a recycled convertView already carries its
    // holder as its tag, which is read back below in both cases.
    if (v == null) {
      v = LayoutInflater.from(owner).inflate(
          ResourceLookup.findLayoutId("wy_list_item_achievement"),
          null);
      h = new ItemViewHolder(owner);
      // Fields are bound by layout id, not by field name: nameView shows wy_tv_time, scoreView
      // wy_tv_name, rankView wy_tv_desc and dateView wy_tv_honor.
      h.nameView = (TextView) v.findViewById(ResourceLookup
          .findViewId("wy_tv_time"));
      h.scoreView = (TextView) v.findViewById(ResourceLookup
          .findViewId("wy_tv_name"));
      h.rankView = (TextView) v.findViewById(ResourceLookup
          .findViewId("wy_tv_desc"));
      h.dateView = (TextView) v.findViewById(ResourceLookup
          .findViewId("wy_tv_honor"));
      h.iconView = (ImageView) v.findViewById(ResourceLookup
          .findViewId("wy_iv_icon"));
      v.setTag(h);
    }

    h = (ItemViewHolder) v.getTag();
    final ShopItem item = (ShopItem) getItem(position);
    // Both branches set visibility because rows are recycled; GONE makes a locked item's row take
    // no space for the time line.
    if (item.isUnlocked()) {
      h.nameView.setVisibility(View.VISIBLE);
      h.nameView.setText(String.format(
          ResourceLookup
              .getString("wy_label_achieve_at_x"),
              owner.dateFormatter.format(owner,
                  item.getUnlockTime())));
    } else {
      h.nameView.setVisibility(View.GONE);
    }
    h.scoreView.setText(item.getName());
    if (item.isSecret() && !item.isUnlocked()) {
      // setText with an int treats it as a string resource id.
      h.rankView.setText(ResourceLookup
          .findStringId("wy_label_secret_achievement_desc"));
    } else {
      h.rankView.setText(item.getDescription());
    }
    h.dateView.setText(String.valueOf(item.getPoint()));
    if (item.isUnlocked()) {
      // Unlocked icons come through owner.iconCache, keyed by the prefix ach_ and the item id;
      // locked items always show the local lock image.
      h.iconView.setImageBitmap(ImageHelper.loadCachedBitmapByUrl(owner.iconCache,
          false, "ach_", item.getId(), item.getIconUrl()));
    } else {
      h.iconView.setImageResource(ResourceLookup
          .findDrawableId("wy_icon_locked"));
    }

    return v;
  }
}
