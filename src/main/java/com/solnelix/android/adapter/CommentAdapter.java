/*
 * Binds a list of comments to rows of a ListView-style widget and handles each row's taps. The
 * list lives in one CommentResultList; the add, remove and clear methods change it, and getView
 * reads it by position. A niming flag switches each row between two looks. In niming mode,
 * nicknames are hidden and icons are chosen per user from the NimingIcon arrays. In normal mode,
 * rows show the network avatar, the nickname and a reply button that reports to CommentBack. Each
 * row's operation button opens a PopupMenu whose entries depend on the niming flag and on whether
 * the comment belongs to the current user.
 */
package com.solnelix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.NimingIcon;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.Letter;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;

import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    /**
     * Holds the row's sub-views, found once at inflation and stored as the row's tag, so a
     * recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvMessage;
        TextView tvNickName;
        ImageView imgIcon;
        ImageButton cbOpera;
        TextView tvDate;
        View reply;
    }

    /**
     * Maps a user id to the drawable chosen for that user in niming mode, so the same user keeps
     * one icon across rows and rebinds. clear() does not reset these maps.
     */
    private Map<String, Integer> iconsBoy = new HashMap<>();
    private Map<String, Integer> iconsGirl = new HashMap<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private CommentResultList mCommentResultList;
    /**
     * Read only in niming mode, where its author's id is compared with each commenter's id; it
     * must be set before niming rows are bound.
     */
    private Note note;
    private boolean niming;
    /**
     * Receives reply-button taps; while it is null, taps do nothing.
     */
    private CommentBack commentBack;

    /**
     * Leaves the context, the inflater and the list null; getCount and getView rely on the Context
     * constructor having created them.
     */
    public CommentAdapter() {
    }

    public CommentAdapter(Context mContext) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        mCommentResultList = new CommentResultList();
    }

    public CommentBack getCommentBack() {
        return commentBack;
    }

    public void setCommentBack(CommentBack commentBack) {
        this.commentBack = commentBack;
    }

    /**
     * Appends after the current items. None of the mutators call notifyDataSetChanged, so the
     * caller must do so for the widget to redraw.
     */
    public void addList(CommentResultList mCommentResultList) {
        this.mCommentResultList.getResults().addAll(mCommentResultList.getResults());
    }

    /**
     * Inserts at the head, so the new comment takes position 0 and every other item shifts down by
     * one.
     */
    public void addItem(Comment comment) {
        mCommentResultList.getResults().addFirst(comment);
    }

    public void addItemToLast(Comment comment) {
        mCommentResultList.getResults().addLast(comment);
    }

    /**
     * Removes the first element equal to the comment by Comment.equals; if none is equal, the list
     * stays unchanged.
     */
    public void removeItem(Comment comment) {
        mCommentResultList.getResults().remove(comment);
    }

    @Override
    public int getCount() {
        return mCommentResultList.getResults().size();
    }

    @Override
    public Comment getItem(int position) {
        return mCommentResultList.getResults().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        if (convertView == null) {
            v = new ViewHolder();
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_comment, null);
            v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            v.tvMessage = (TextView) convertView.findViewById(R.id.message);
            v.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
            v.tvDate = (TextView) convertView.findViewById(R.id.date);
            v.reply=convertView.findViewById(R.id.reply);
            v.cbOpera = (ImageButton) convertView.findViewById(R.id.opare);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        // Replaced on every bind, so a recycled row opens the popup for its current position and
        // not for the one it showed before.
        v.cbOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, getItem(position));
            }
        });
        // A recycled row may have been bound in normal mode before, so the nickname and the icon
        // click listener are cleared here.
        if (niming) {
            User user = getItem(position).getUser();
            v.imgIcon.setOnClickListener(null);
            final Comment comment = getItem(position);
            v.tvNickName.setText(null);
            // Anonymous mode: the note's author gets a fixed icon, other users get a stable per-user icon by gender
            if (user.getId().equals(note.getUser().getId())) {
                v.imgIcon.setImageResource(R.drawable.img_niming);
            } else {
                // A gender of "0" selects the BOY array; any other value, null included, selects
                // GIRL.
                if ("0".equals(user.getGender())) {
                    Integer icon = iconsBoy.get(user.getId());
                    if (icon != null) {
                        v.imgIcon.setImageResource(icon);
                    } else {
                        // The index is the map size before put, modulo the array length. With a
                        // five-entry array, the first five new users get 0 to 4 and the sixth
                        // wraps back to 0, so icons repeat only once the array is used up.
                        Integer resId = NimingIcon.BOY[iconsBoy.size() % NimingIcon.BOY.length];
                        v.imgIcon.setImageResource(resId);
                        iconsBoy.put(user.getId(), resId);
                    }
                } else {
                    Integer icon = iconsGirl.get(user.getId());
                    if (icon != null) {
                        v.imgIcon.setImageResource(icon);
                    } else {
                        Integer resId = NimingIcon.GIRL[iconsGirl.size() % NimingIcon.GIRL.length];
                        v.imgIcon.setImageResource(resId);
                        iconsGirl.put(user.getId(), resId);
                    }
                }
            }
            // Hiding reply also covers the click listener left on it from an earlier normal-mode
            // bind.
            v.reply.setVisibility(View.GONE);
        }else {
            User user = getItem(position).getUser();
            // Requests a 48dp square avatar, converted to this device's pixels, with ic_user shown
            // until the image arrives.
            NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
                    NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 60, null, 1)));
            final Comment comment = getItem(position);
            if (user != null) {
                // The current user's own comments keep the reply button's space with INVISIBLE but
                // cannot be tapped; other users' comments show it.
                if (user.getId().equals(Config.getAppConfig(mContext).getUserId())) {
                    v.reply.setVisibility(View.INVISIBLE);
                } else {
                    v.reply.setVisibility(View.VISIBLE);
                }
            }
            // Captures this row's comment as a final local variable; the next bind of the recycled
            // row replaces this listener.
            v.reply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(commentBack!=null)
                        commentBack.comment(comment);
                }
            });
            // Opens the current user's own space, or else another user's space with the User
            // passed as the "data" extra.
            v.imgIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    User user = comment.getUser();
                    if (user != null) {
                        if (user.getId().equals(Config.getAppConfig(mContext).getUserId())) {
                            mContext.startActivity(new Intent(mContext, UserMySpace.class));
                        } else {
                            Intent intent = new Intent(mContext, UserOtherSpace.class);
                            intent.putExtra("data", user);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            v.tvNickName.setText(user.getNickname());
        }
        // Message and date are set in both modes; friendly_time turns the timestamp into text
        // relative to now.
        TextViewTool.setContent(this.mContext, v.tvMessage, getItem(position).getContent());
        v.tvDate.setText(StringUtils.friendly_time(mContext, getItem(position).getTime()));
        return convertView;
    }

    /**
     * Empties only the comment list; the icon maps survive, so a user who shows up again after
     * clearing keeps the same niming icon.
     */
    public void clear() {
        mCommentResultList.getResults().clear();

    }

    /**
     * The menu is inflated fresh on each tap, and entries are toggled by index. Index 0 is always
     * hidden. For the current user's own comment, 6 is shown and 1 and 2 are hidden. For other
     * comments, 6 is hidden, 1 is shown, and 2 is shown only outside niming mode. Reordering
     * R.menu.popup changes which entries these toggles hit.
     */
    public void showPopup(View v, final Comment comment) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());
        popup.getMenu().getItem(0).setVisible(false);
        if (comment.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
        	popup.getMenu().getItem(6).setVisible(true);
        	popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(false);
        } else {
        	popup.getMenu().getItem(6).setVisible(false);
            popup.getMenu().getItem(1).setVisible(true);
            if (this.isNiming()) {
                popup.getMenu().getItem(2).setVisible(false);
            } else {
                popup.getMenu().getItem(2).setVisible(true);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every listed id counts as handled, delete included, though it does nothing.
                // Unlisted ids return false.
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.message: {
                        Intent intentMessage = new Intent(mContext, Letter.class);
                        intentMessage.putExtra("data", comment.getUser());
                        mContext.startActivity(intentMessage);
                        break;
                    }
                    case R.id.fanyi:
                        // The comment text goes to the clipboard before Language.translate runs;
                        // translate is given only the context.
                        TextViewTool.copy(comment.getContent(), mContext);
                        Language.translate(mContext);
                        break;
                    case R.id.delete:
                        break;
                    case R.id.spam:
                        // The order matters below: the reported number is the position plus one,
                        // and the last entry takes a separate path.
                        final String[] items = {mContext.getResources().getString(R.string.spam_reason_advertising),
                                mContext.getResources().getString(R.string.spam_reason_gender_harassment), mContext.getResources().getString(R.string.spam_reason_harassment),
                                mContext.getResources().getString(R.string.spam_not_gay), mContext.getResources().getString(R.string.spam_reason_other)};
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes 0 to 3 post at once as "(which+1):reason". For example,
                                // tapping the second entry (which = 1) sends "2:" followed by the
                                // gender harassment string. Index 4, the last entry, opens a text
                                // box instead.
                                if (which != 4) {
                                    String reason = items[which];
                                    // Posts "0" as the first argument, the current user's id as
                                    // the reporter and the comment author's id as the reported
                                    // user. The toast appears only in onSuccess, after
                                    // super.onSuccess has run.
                                    AppService.getInstance(mContext).postReport("0", (which + 1) + ":" + reason, Config.getAppConfig(mContext).getUserId(),
                                            comment.getUser().getId(), new ServiceFinished<Result>(mContext, true) {
                                        @Override
                                        public void onSuccess(Result object) {
                                            super.onSuccess(object);
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Builds a second dialog whose only content is this EditText,
                                    // and only its positive button posts.
                                    final EditText et = new EditText(mContext);
                                    new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select).setView(et)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Sends whatever was typed, even empty text, after a
                                                    // fixed label and a colon instead of a number.
                                                    AppService.getInstance(mContext).postReport("0", "其他:" + et.getText().toString(),
                                                            Config.getAppConfig(mContext).getUserId(), comment.getUser().getId(), new ServiceFinished<Result>(mContext, true) {
                                                        @Override
                                                        public void onSuccess(Result object) {
                                                            super.onSuccess(object);
                                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }).show();
                                }
                            }
                        }).show();
                        break;
                    case R.id.copy:
                        TextViewTool.copy(comment.getContent(), mContext);
                        break;
                    case R.id.share:
                        // Starts a plain ACTION_SEND with the comment as EXTRA_TEXT, without
                        // wrapping it in a chooser.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, comment.getContent());
                        mContext.startActivity(sendIntent);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        popup.show();
    }

    public boolean isNiming() {
        return niming;
    }

    /**
     * Only changes the flag; rows already on screen keep their old look until they are bound
     * again.
     */
    public void setNiming(boolean niming) {
        this.niming = niming;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * Called with the tapped row's comment when its reply button is pressed in normal mode.
     */
    public static interface CommentBack {
        void comment(Comment comment);
    }
}
