/*
 * Gives typed access to the fragment_station layout: a divider, two images and two text views
 * under a RelativeLayout root. Both inflate methods create the layout and pass its root to bind.
 * bind looks up the five children by id in a fixed order and builds the instance only when all of
 * them are present. Otherwise it throws with the resource name of the first one that is missing.
 */
package net.zalmeza.radiolady.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalmeza.radiolady.R;

public final class FragmentStationBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; unlike the list bindings, no field other than this
   * one refers to the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id with no widget type, so a child of any View type with this id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView songSavedImageView;

  @NonNull
  public final ImageView stationImageView;

  @NonNull
  public final TextView stationSubtitle;

  @NonNull
  public final TextView stationTitle;

  private FragmentStationBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull ImageView songSavedImageView, @NonNull ImageView stationImageView,
      @NonNull TextView stationSubtitle, @NonNull TextView stationTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.songSavedImageView = songSavedImageView;
    this.stationImageView = stationImageView;
    this.stationSubtitle = stationSubtitle;
    this.stationTitle = stationTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is created without container layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root; attaching, if asked
    // for, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_station, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id is updated before each lookup so that, on a break, it still names the view that was
    // just not found; for example a missing stationSubtitle stops the checks before stationTitle
    // is tried.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.songSavedImageView;
      ImageView songSavedImageView = ViewBindings.findChildViewById(rootView, id);
      if (songSavedImageView == null) {
        break missingId;
      }

      id = R.id.stationImageView;
      ImageView stationImageView = ViewBindings.findChildViewById(rootView, id);
      if (stationImageView == null) {
        break missingId;
      }

      id = R.id.stationSubtitle;
      TextView stationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stationSubtitle == null) {
        break missingId;
      }

      id = R.id.stationTitle;
      TextView stationTitle = ViewBindings.findChildViewById(rootView, id);
      if (stationTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five lookups pass, so a missing child is
      // reported before a wrong root type would raise ClassCastException.
      return new FragmentStationBinding((RelativeLayout) rootView, divider, songSavedImageView,
          stationImageView, stationSubtitle, stationTitle);
    }
    // Converts the failing id into its package:id/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
