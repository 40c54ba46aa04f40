/*
 * Row view holder kept in each list row's tag; type records which layout built it, and fields that
 * layout lacks stay null.
 */
package com.wiyun.game;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SendChallengeCellHolder {
    int type;
    TextView title;
    TextView subtitle;
    TextView detail;
    TextView extraText;
    CheckBox checkBox;
    ImageView avatar;
}
