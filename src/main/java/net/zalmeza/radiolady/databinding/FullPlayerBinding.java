/*
 * Gives typed access to the full_player layout: text views, image buttons, an image, a media route
 * button, a PlayerControlView, a Space, a plain View and three LinearLayouts under a
 * ConstraintLayout root. Both inflate methods create the layout and pass its root to bind. bind
 * resolves the eighteen children by id in a fixed order. It throws at the first absent one and
 * otherwise passes them, with the root, to the private constructor. All fields are final and refer
 * to views inside the inflated tree.
 */
package net.zalmeza.radiolady.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;

import net.zalmeza.radiolady.R;

public final class FullPlayerBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns; bind casts to ConstraintLayout only after
   * every child is found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomLinearLayout;

  @NonNull
  public final LinearLayout controlsLinearLayout;

  /**
   * Must be a PlayerControlView in the layout; the generic lookup in bind casts on assignment, so
   * a view of another type under exo_seek_bar fails there with ClassCastException.
   */
  @NonNull
  public final PlayerControlView exoSeekBar;

  /**
   * A MediaRouteButton, so the layout depends on the androidx mediarouter library being present at
   * runtime.
   */
  @NonNull
  public final MediaRouteButton fullPlayerCast;

  @NonNull
  public final ImageButton fullPlayerClose;

  @NonNull
  public final TextView fullPlayerFullScreenTitle;

  @NonNull
  public final ImageButton fullPlayerHd;

  @NonNull
  public final ImageView fullPlayerImage;

  @NonNull
  public final ImageButton fullPlayerPause;

  @NonNull
  public final ImageButton fullPlayerPlay;

  @NonNull
  public final ImageButton fullPlayerSave;

  /**
   * A Space, found and required like any other child, so removing it from the layout makes bind
   * throw.
   */
  @NonNull
  public final Space fullPlayerSaveSpace;

  @NonNull
  public final ImageButton fullPlayerStop;

  @NonNull
  public final TextView fullPlayerSubtitle;

  @NonNull
  public final TextView fullPlayerTitle;

  @NonNull
  public final TextView fullPlayerTitle2;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Typed only as View, so bind accepts any widget carrying the id view.
   */
  @NonNull
  public final View view;

  /**
   * Private, so instances come only from bind with every argument already checked against null.
   */
  private FullPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomLinearLayout, @NonNull LinearLayout controlsLinearLayout,
      @NonNull PlayerControlView exoSeekBar, @NonNull MediaRouteButton fullPlayerCast,
      @NonNull ImageButton fullPlayerClose, @NonNull TextView fullPlayerFullScreenTitle,
      @NonNull ImageButton fullPlayerHd, @NonNull ImageView fullPlayerImage,
      @NonNull ImageButton fullPlayerPause, @NonNull ImageButton fullPlayerPlay,
      @NonNull ImageButton fullPlayerSave, @NonNull Space fullPlayerSaveSpace,
      @NonNull ImageButton fullPlayerStop, @NonNull TextView fullPlayerSubtitle,
      @NonNull TextView fullPlayerTitle, @NonNull TextView fullPlayerTitle2,
      @NonNull LinearLayout linearLayout, @NonNull View view) {
    this.rootView = rootView;
    this.bottomLinearLayout = bottomLinearLayout;
    this.controlsLinearLayout = controlsLinearLayout;
    this.exoSeekBar = exoSeekBar;
    this.fullPlayerCast = fullPlayerCast;
    this.fullPlayerClose = fullPlayerClose;
    this.fullPlayerFullScreenTitle = fullPlayerFullScreenTitle;
    this.fullPlayerHd = fullPlayerHd;
    this.fullPlayerImage = fullPlayerImage;
    this.fullPlayerPause = fullPlayerPause;
    this.fullPlayerPlay = fullPlayerPlay;
    this.fullPlayerSave = fullPlayerSave;
    this.fullPlayerSaveSpace = fullPlayerSaveSpace;
    this.fullPlayerStop = fullPlayerStop;
    this.fullPlayerSubtitle = fullPlayerSubtitle;
    this.fullPlayerTitle = fullPlayerTitle;
    this.fullPlayerTitle2 = fullPlayerTitle2;
    this.linearLayout = linearLayout;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the ConstraintLayout root and not parent; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.full_player, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in this order and end at the first null, so with both full_player_hd and view
    // missing only full_player_hd is reported.
    missingId: {
      id = R.id.bottomLinearLayout;
      LinearLayout bottomLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLinearLayout == null) {
        break missingId;
      }

      id = R.id.controlsLinearLayout;
      LinearLayout controlsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLinearLayout == null) {
        break missingId;
      }

      id = R.id.exo_seek_bar;
      // The assignment to a PlayerControlView local is where a wrongly typed view with this id
      // would throw ClassCastException, before any later ids are checked.
      PlayerControlView exoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (exoSeekBar == null) {
        break missingId;
      }

      id = R.id.full_player_cast;
      // Requires the media route button to exist in every variant of the layout that this binding
      // inflates.
      MediaRouteButton fullPlayerCast = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerCast == null) {
        break missingId;
      }

      id = R.id.full_player_close;
      ImageButton fullPlayerClose = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerClose == null) {
        break missingId;
      }

      id = R.id.full_player_full_screen_title;
      TextView fullPlayerFullScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerFullScreenTitle == null) {
        break missingId;
      }

      id = R.id.full_player_hd;
      ImageButton fullPlayerHd = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerHd == null) {
        break missingId;
      }

      id = R.id.full_player_image;
      ImageView fullPlayerImage = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerImage == null) {
        break missingId;
      }

      id = R.id.full_player_pause;
      ImageButton fullPlayerPause = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerPause == null) {
        break missingId;
      }

      id = R.id.full_player_play;
      ImageButton fullPlayerPlay = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerPlay == null) {
        break missingId;
      }

      id = R.id.full_player_save;
      ImageButton fullPlayerSave = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerSave == null) {
        break missingId;
      }

      id = R.id.full_player_save_space;
      // The Space is checked like the visible widgets; its absence stops binding just as a missing
      // button would.
      Space fullPlayerSaveSpace = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerSaveSpace == null) {
        break missingId;
      }

      id = R.id.full_player_stop;
      ImageButton fullPlayerStop = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerStop == null) {
        break missingId;
      }

      id = R.id.full_player_subtitle;
      TextView fullPlayerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerSubtitle == null) {
        break missingId;
      }

      id = R.id.full_player_title;
      TextView fullPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerTitle == null) {
        break missingId;
      }

      id = R.id.full_player_title2;
      TextView fullPlayerTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerTitle2 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.view;
      // Any View subclass matches this lookup, since the local is typed only as View.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed; the ConstraintLayout cast comes last, so
      // a root of another type throws ClassCastException only when every child is present.
      return new FullPlayerBinding((ConstraintLayout) rootView, bottomLinearLayout,
          controlsLinearLayout, exoSeekBar, fullPlayerCast, fullPlayerClose,
          fullPlayerFullScreenTitle, fullPlayerHd, fullPlayerImage, fullPlayerPause, fullPlayerPlay,
          fullPlayerSave, fullPlayerSaveSpace, fullPlayerStop, fullPlayerSubtitle, fullPlayerTitle,
          fullPlayerTitle2, linearLayout, view);
    }
    // getResourceName gives the package:id/name form of the failing id, so the message shows a
    // readable name such as one ending in id/full_player_stop rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
