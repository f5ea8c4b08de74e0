/*
 * Gives typed access to the views of the fragment_on_air layout, so callers need no lookups of
 * their own. Both inflate methods create the layout and then pass its root to bind. bind finds
 * each required child by id and stops at the first one that is absent. The root must be a
 * SwipeRefreshLayout. The swipeRefreshLayout field and getRoot both hand back that one root
 * object. Every field is final and is set once by the private constructor.
 */
package net.zalmeza.radiolady.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalmeza.radiolady.R;
import net.zalmeza.radiolady.ui.views.MainScreenPlayButton;

public final class FragmentOnAirBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns; bind passes this same object as
   * swipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final View bgView;

  @NonNull
  public final MainScreenPlayButton mainOnairPlayButton;

  @NonNull
  public final RecyclerView onairSection;

  @NonNull
  public final TextView radioName;

  @NonNull
  public final ImageView stationLogo;

  /**
   * bind fills this by casting the root itself rather than by an id lookup, so it is never a child
   * of rootView.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout topSection;

  @NonNull
  public final LinearLayout topSectionLinear;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private FragmentOnAirBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ImageView bgImage,
      @NonNull View bgView, @NonNull MainScreenPlayButton mainOnairPlayButton,
      @NonNull RecyclerView onairSection, @NonNull TextView radioName,
      @NonNull ImageView stationLogo, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull RelativeLayout topSection, @NonNull LinearLayout topSectionLinear) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.bgView = bgView;
    this.mainOnairPlayButton = mainOnairPlayButton;
    this.onairSection = onairSection;
    this.radioName = radioName;
    this.stationLogo = stationLogo;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topSection = topSection;
    this.topSectionLinear = topSectionLinear;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnAirBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnAirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the call returns the layout root rather than parent; a
    // non-null parent still supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_on_air, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnAirBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks run in this fixed order and stop at the first absent view, so if both radio_name and
    // top_section were missing, only radio_name is named.
    missingId: {
      id = R.id.bgImage;
      ImageView bgImage = ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.main_onair_play_button;
      MainScreenPlayButton mainOnairPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (mainOnairPlayButton == null) {
        break missingId;
      }

      id = R.id.onair_section;
      RecyclerView onairSection = ViewBindings.findChildViewById(rootView, id);
      if (onairSection == null) {
        break missingId;
      }

      id = R.id.radio_name;
      TextView radioName = ViewBindings.findChildViewById(rootView, id);
      if (radioName == null) {
        break missingId;
      }

      id = R.id.station_logo;
      ImageView stationLogo = ViewBindings.findChildViewById(rootView, id);
      if (stationLogo == null) {
        break missingId;
      }

      // A root of any other type throws ClassCastException here, before top_section and
      // top_section_linear are checked.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.top_section;
      RelativeLayout topSection = ViewBindings.findChildViewById(rootView, id);
      if (topSection == null) {
        break missingId;
      }

      id = R.id.top_section_linear;
      LinearLayout topSectionLinear = ViewBindings.findChildViewById(rootView, id);
      if (topSectionLinear == null) {
        break missingId;
      }

      return new FragmentOnAirBinding((SwipeRefreshLayout) rootView, bgImage, bgView,
          mainOnairPlayButton, onairSection, radioName, stationLogo, swipeRefreshLayout, topSection,
          topSectionLinear);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message shows a
    // readable name such as one ending in id/station_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
