/*
 * Binds R.layout.activity_main, whose root must be a FlexboxLayout, to its two child views.
 * inflate creates the tree and hands the root to bind, which finds the bottom navigation view and
 * the fragment container by id and builds the binding only when both exist.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.minolia.mqd.R;

/**
 * Binding for {@link R.layout#activity_main}.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as FlexboxLayout, unlike the FrameLayout roots of the other bindings, because bind casts
   * the root to that class.
   */
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final BottomNavigationView mainBottomNav;

  @NonNull
  public final FragmentContainerView mainContainer;

  private ActivityMainBinding(@NonNull FlexboxLayout rootView,
      @NonNull BottomNavigationView mainBottomNav,
      @NonNull FragmentContainerView mainContainer) {
    this.rootView = rootView;
    this.mainBottomNav = mainBottomNav;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so root is the layout root; addView then attaches it when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // If main_bottom_nav is missing, the first break fires with id still set to it, so the
    // container lookup never runs and the message names the navigation view.
    missingId: {
      id = R.id.main_bottom_nav;
      BottomNavigationView mainBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomNav == null) {
        break missingId;
      }

      id = R.id.main_container;
      FragmentContainerView mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      return new ActivityMainBinding((FlexboxLayout) rootView, mainBottomNav, mainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
