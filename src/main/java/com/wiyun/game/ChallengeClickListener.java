/*
 * Handles clicks on the two buttons of a notification-style view. The constructor's type picks
 * which screen the show button opens: 1 to 5 each map to one WiGame open call, and any other value
 * opens nothing. Both buttons then queue message 11 on WiGame.handler, carrying the view's tag.
 */
package com.wiyun.game;

import android.os.Message;
import android.view.View;

final class ChallengeClickListener implements View.OnClickListener
{
    private int type;

    ChallengeClickListener(int type)
    {
        this.type = type;
    }

    public final void onClick(View v)
    {
        int id = v.getId();
        // View ids are resolved by name on every click.
        if (id == ResourceLookup.findViewId("wy_b_show_challenge"))
        {
            switch (type)
            {
                case 1:
                    WiGame.openPendingChallenges();
                    break;
                case 2:
                    WiGame.openPendingFriends();
                    break;
                case 3:
                    WiGame.openUnreadMessages();
                    break;
                case 4:
                    WiGame.openUnreadNotices();
                    break;
                case 5:
                    WiGame.openMyProfile();
                    break;
            }

            // Pending 11 messages with the same tag are removed first, so at most one such message
            // for this view is queued.
            WiGame.handler.removeMessages(11, v.getTag());
            Message msg = Message.obtain(WiGame.handler, 11, v.getTag());
            WiGame.handler.sendMessage(msg);
        }
        else if (id == ResourceLookup.findViewId("wy_b_challenge_later"))
        {
            // The later button skips opening a screen but posts the same message.
            WiGame.handler.removeMessages(11, v.getTag());
            Message msg = Message.obtain(WiGame.handler, 11, v.getTag());
            WiGame.handler.sendMessage(msg);
        }
    }
}
