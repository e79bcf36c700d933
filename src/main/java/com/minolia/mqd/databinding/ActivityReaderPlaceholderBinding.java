/*
 * Gives the reader screen typed, non-null handles to 40 views of its layout, together with the
 * outer FrameLayout. A caller gets a binding in one of two ways: it inflates the layout through
 * one of the inflate overloads, which end in bind, or it calls bind on a view tree that already
 * exists. bind looks up each required id in a fixed order. At the first id it cannot find, it
 * throws a NullPointerException that names that id. Otherwise it passes every view it found to the
 * private constructor. The binding then only holds references, and getRoot returns the outermost
 * view.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

/**
 * Each view is stored in a final field once, when the binding is built, so callers need no further
 * id lookups and each field refers to the same view for the binding's whole life.
 */
public final class ActivityReaderPlaceholderBinding implements ViewBinding {
  /**
   * This is the view that was passed to bind, narrowed to FrameLayout. Callers can reach it only
   * through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton readerBack;

  @NonNull
  public final FrameLayout readerBannerAdContainer;

  @NonNull
  public final TextView readerBtnCatalog;

  @NonNull
  public final TextView readerBtnFavorite;

  @NonNull
  public final TextView readerBtnNext;

  @NonNull
  public final TextView readerBtnPrev;

  @NonNull
  public final TextView readerBtnSettings;

  @NonNull
  public final TextView readerBtnTheme;

  @NonNull
  public final ImageButton readerCatalogBack;

  @NonNull
  public final RecyclerView readerCatalogList;

  @NonNull
  public final LinearLayout readerCatalogPanel;

  @NonNull
  public final TextView readerCatalogTitle;

  /**
   * Typed as a plain View, so callers can use only View methods on it without a cast.
   */
  @NonNull
  public final View readerFlipShadow;

  @NonNull
  public final FrameLayout readerFloatLayer;

  @NonNull
  public final RecyclerView readerMangaList;

  /**
   * Also typed as a plain View, like the flip shadow.
   */
  @NonNull
  public final View readerMask;

  @NonNull
  public final ImageButton readerMenu;

  @NonNull
  public final RadioButton readerModeScroll;

  @NonNull
  public final RadioButton readerModeSlide;

  @NonNull
  public final LinearLayout readerNovelBottomBar;

  @NonNull
  public final WebView readerNovelWeb;

  @NonNull
  public final RadioGroup readerPageModeGroup;

  @NonNull
  public final TextView readerResetDefaults;

  /**
   * A FlexboxLayout that bind finds by id under the root. Its type differs from the FrameLayout in
   * rootView, so it is a separate object from what getRoot returns.
   */
  @NonNull
  public final FlexboxLayout readerRoot;

  @NonNull
  public final SeekBar readerSeekBrightness;

  @NonNull
  public final SeekBar readerSeekFont;

  @NonNull
  public final SeekBar readerSeekSpacing;

  @NonNull
  public final TextView readerSettingBrightnessLabel;

  @NonNull
  public final TextView readerSettingFontLabel;

  @NonNull
  public final TextView readerSettingPageModeLabel;

  @NonNull
  public final TextView readerSettingSpacingLabel;

  @NonNull
  public final TextView readerSettingThemeLabel;

  @NonNull
  public final LinearLayout readerSettingsPanel;

  @NonNull
  public final RadioButton readerThemeDark;

  @NonNull
  public final RadioGroup readerThemeGroup;

  @NonNull
  public final RadioButton readerThemeLight;

  @NonNull
  public final RadioButton readerThemeSepia;

  @NonNull
  public final TextView readerTitle;

  @NonNull
  public final ImageView readerVipFloatBtn;

  private ActivityReaderPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton readerBack,
      @NonNull FrameLayout readerBannerAdContainer, @NonNull TextView readerBtnCatalog,
      @NonNull TextView readerBtnFavorite, @NonNull TextView readerBtnNext,
      @NonNull TextView readerBtnPrev, @NonNull TextView readerBtnSettings,
      @NonNull TextView readerBtnTheme, @NonNull ImageButton readerCatalogBack,
      @NonNull RecyclerView readerCatalogList, @NonNull LinearLayout readerCatalogPanel,
      @NonNull TextView readerCatalogTitle, @NonNull View readerFlipShadow,
      @NonNull FrameLayout readerFloatLayer, @NonNull RecyclerView readerMangaList,
      @NonNull View readerMask, @NonNull ImageButton readerMenu,
      @NonNull RadioButton readerModeScroll, @NonNull RadioButton readerModeSlide,
      @NonNull LinearLayout readerNovelBottomBar, @NonNull WebView readerNovelWeb,
      @NonNull RadioGroup readerPageModeGroup, @NonNull TextView readerResetDefaults,
      @NonNull FlexboxLayout readerRoot, @NonNull SeekBar readerSeekBrightness,
      @NonNull SeekBar readerSeekFont, @NonNull SeekBar readerSeekSpacing,
      @NonNull TextView readerSettingBrightnessLabel, @NonNull TextView readerSettingFontLabel,
      @NonNull TextView readerSettingPageModeLabel, @NonNull TextView readerSettingSpacingLabel,
      @NonNull TextView readerSettingThemeLabel, @NonNull LinearLayout readerSettingsPanel,
      @NonNull RadioButton readerThemeDark, @NonNull RadioGroup readerThemeGroup,
      @NonNull RadioButton readerThemeLight, @NonNull RadioButton readerThemeSepia,
      @NonNull TextView readerTitle, @NonNull ImageView readerVipFloatBtn) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.readerBack = readerBack;
    this.readerBannerAdContainer = readerBannerAdContainer;
    this.readerBtnCatalog = readerBtnCatalog;
    this.readerBtnFavorite = readerBtnFavorite;
    this.readerBtnNext = readerBtnNext;
    this.readerBtnPrev = readerBtnPrev;
    this.readerBtnSettings = readerBtnSettings;
    this.readerBtnTheme = readerBtnTheme;
    this.readerCatalogBack = readerCatalogBack;
    this.readerCatalogList = readerCatalogList;
    this.readerCatalogPanel = readerCatalogPanel;
    this.readerCatalogTitle = readerCatalogTitle;
    this.readerFlipShadow = readerFlipShadow;
    this.readerFloatLayer = readerFloatLayer;
    this.readerMangaList = readerMangaList;
    this.readerMask = readerMask;
    this.readerMenu = readerMenu;
    this.readerModeScroll = readerModeScroll;
    this.readerModeSlide = readerModeSlide;
    this.readerNovelBottomBar = readerNovelBottomBar;
    this.readerNovelWeb = readerNovelWeb;
    this.readerPageModeGroup = readerPageModeGroup;
    this.readerResetDefaults = readerResetDefaults;
    this.readerRoot = readerRoot;
    this.readerSeekBrightness = readerSeekBrightness;
    this.readerSeekFont = readerSeekFont;
    this.readerSeekSpacing = readerSeekSpacing;
    this.readerSettingBrightnessLabel = readerSettingBrightnessLabel;
    this.readerSettingFontLabel = readerSettingFontLabel;
    this.readerSettingPageModeLabel = readerSettingPageModeLabel;
    this.readerSettingSpacingLabel = readerSettingSpacingLabel;
    this.readerSettingThemeLabel = readerSettingThemeLabel;
    this.readerSettingsPanel = readerSettingsPanel;
    this.readerThemeDark = readerThemeDark;
    this.readerThemeGroup = readerThemeGroup;
    this.readerThemeLight = readerThemeLight;
    this.readerThemeSepia = readerThemeSepia;
    this.readerTitle = readerTitle;
    this.readerVipFloatBtn = readerVipFloatBtn;
  }

  /**
   * Overrides ViewBinding.getRoot, which returns View, with the narrower FrameLayout. Callers
   * therefore get FrameLayout methods without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build the root's layout params from, and the view
   * is not attached to anything. The caller must add getRoot() to a container itself.
   */
  @NonNull
  public static ActivityReaderPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityReaderPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that match that container. Forcing
    // attachToRoot to false makes inflate return the layout's own root instead of the parent, and
    // bind needs that root to be the FrameLayout.
    View root = inflater.inflate(R.layout.activity_reader_placeholder, parent, false);
    // Adding the view by hand keeps the return value the same whether or not the view is attached.
    // The view is added before bind runs, so if bind then throws, the view stays in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree inflated from this layout. Two rules apply: each id below must exist
   * under rootView with the declared type, and rootView itself must be a FrameLayout. Lookups run
   * in field order, so when several ids are missing, only the first is reported. For example, if
   * reader_back and reader_title are both absent, the block exits at reader_back and the message
   * names reader_back.
   */
  @NonNull
  public static ActivityReaderPlaceholderBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id set for the error message.
    int id;
    // The label lets each failed check leave the block with one break. The code after the block is
    // therefore reached only on failure.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      // findChildViewById returns whatever type the assignment expects, unchecked. If a view has
      // this id but a different class, the result is a ClassCastException here, not a null.
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.reader_back;
      ImageButton readerBack = ViewBindings.findChildViewById(rootView, id);
      if (readerBack == null) {
        break missingId;
      }

      id = R.id.reader_banner_ad_container;
      FrameLayout readerBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.reader_btn_catalog;
      TextView readerBtnCatalog = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnCatalog == null) {
        break missingId;
      }

      id = R.id.reader_btn_favorite;
      TextView readerBtnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnFavorite == null) {
        break missingId;
      }

      id = R.id.reader_btn_next;
      TextView readerBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnNext == null) {
        break missingId;
      }

      id = R.id.reader_btn_prev;
      TextView readerBtnPrev = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnPrev == null) {
        break missingId;
      }

      id = R.id.reader_btn_settings;
      TextView readerBtnSettings = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnSettings == null) {
        break missingId;
      }

      id = R.id.reader_btn_theme;
      TextView readerBtnTheme = ViewBindings.findChildViewById(rootView, id);
      if (readerBtnTheme == null) {
        break missingId;
      }

      id = R.id.reader_catalog_back;
      ImageButton readerCatalogBack = ViewBindings.findChildViewById(rootView, id);
      if (readerCatalogBack == null) {
        break missingId;
      }

      id = R.id.reader_catalog_list;
      RecyclerView readerCatalogList = ViewBindings.findChildViewById(rootView, id);
      if (readerCatalogList == null) {
        break missingId;
      }

      id = R.id.reader_catalog_panel;
      LinearLayout readerCatalogPanel = ViewBindings.findChildViewById(rootView, id);
      if (readerCatalogPanel == null) {
        break missingId;
      }

      id = R.id.reader_catalog_title;
      TextView readerCatalogTitle = ViewBindings.findChildViewById(rootView, id);
      if (readerCatalogTitle == null) {
        break missingId;
      }

      id = R.id.reader_flip_shadow;
      View readerFlipShadow = ViewBindings.findChildViewById(rootView, id);
      if (readerFlipShadow == null) {
        break missingId;
      }

      id = R.id.reader_float_layer;
      FrameLayout readerFloatLayer = ViewBindings.findChildViewById(rootView, id);
      if (readerFloatLayer == null) {
        break missingId;
      }

      id = R.id.reader_manga_list;
      RecyclerView readerMangaList = ViewBindings.findChildViewById(rootView, id);
      if (readerMangaList == null) {
        break missingId;
      }

      id = R.id.reader_mask;
      View readerMask = ViewBindings.findChildViewById(rootView, id);
      if (readerMask == null) {
        break missingId;
      }

      id = R.id.reader_menu;
      ImageButton readerMenu = ViewBindings.findChildViewById(rootView, id);
      if (readerMenu == null) {
        break missingId;
      }

      id = R.id.reader_mode_scroll;
      RadioButton readerModeScroll = ViewBindings.findChildViewById(rootView, id);
      if (readerModeScroll == null) {
        break missingId;
      }

      id = R.id.reader_mode_slide;
      RadioButton readerModeSlide = ViewBindings.findChildViewById(rootView, id);
      if (readerModeSlide == null) {
        break missingId;
      }

      id = R.id.reader_novel_bottom_bar;
      LinearLayout readerNovelBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (readerNovelBottomBar == null) {
        break missingId;
      }

      id = R.id.reader_novel_web;
      WebView readerNovelWeb = ViewBindings.findChildViewById(rootView, id);
      if (readerNovelWeb == null) {
        break missingId;
      }

      id = R.id.reader_page_mode_group;
      RadioGroup readerPageModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (readerPageModeGroup == null) {
        break missingId;
      }

      id = R.id.reader_reset_defaults;
      TextView readerResetDefaults = ViewBindings.findChildViewById(rootView, id);
      if (readerResetDefaults == null) {
        break missingId;
      }

      // This finds the flex container under the root, not the root itself. Its FlexboxLayout type
      // could never match the FrameLayout root.
      id = R.id.reader_root;
      FlexboxLayout readerRoot = ViewBindings.findChildViewById(rootView, id);
      if (readerRoot == null) {
        break missingId;
      }

      id = R.id.reader_seek_brightness;
      SeekBar readerSeekBrightness = ViewBindings.findChildViewById(rootView, id);
      if (readerSeekBrightness == null) {
        break missingId;
      }

      id = R.id.reader_seek_font;
      SeekBar readerSeekFont = ViewBindings.findChildViewById(rootView, id);
      if (readerSeekFont == null) {
        break missingId;
      }

      id = R.id.reader_seek_spacing;
      SeekBar readerSeekSpacing = ViewBindings.findChildViewById(rootView, id);
      if (readerSeekSpacing == null) {
        break missingId;
      }

      id = R.id.reader_setting_brightness_label;
      TextView readerSettingBrightnessLabel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingBrightnessLabel == null) {
        break missingId;
      }

      id = R.id.reader_setting_font_label;
      TextView readerSettingFontLabel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingFontLabel == null) {
        break missingId;
      }

      id = R.id.reader_setting_page_mode_label;
      TextView readerSettingPageModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingPageModeLabel == null) {
        break missingId;
      }

      id = R.id.reader_setting_spacing_label;
      TextView readerSettingSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingSpacingLabel == null) {
        break missingId;
      }

      id = R.id.reader_setting_theme_label;
      TextView readerSettingThemeLabel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingThemeLabel == null) {
        break missingId;
      }

      id = R.id.reader_settings_panel;
      LinearLayout readerSettingsPanel = ViewBindings.findChildViewById(rootView, id);
      if (readerSettingsPanel == null) {
        break missingId;
      }

      id = R.id.reader_theme_dark;
      RadioButton readerThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (readerThemeDark == null) {
        break missingId;
      }

      id = R.id.reader_theme_group;
      RadioGroup readerThemeGroup = ViewBindings.findChildViewById(rootView, id);
      if (readerThemeGroup == null) {
        break missingId;
      }

      id = R.id.reader_theme_light;
      RadioButton readerThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (readerThemeLight == null) {
        break missingId;
      }

      id = R.id.reader_theme_sepia;
      RadioButton readerThemeSepia = ViewBindings.findChildViewById(rootView, id);
      if (readerThemeSepia == null) {
        break missingId;
      }

      id = R.id.reader_title;
      TextView readerTitle = ViewBindings.findChildViewById(rootView, id);
      if (readerTitle == null) {
        break missingId;
      }

      // This is the last of the 40 lookups. Getting past this check means every required view was
      // found.
      id = R.id.reader_vip_float_btn;
      ImageView readerVipFloatBtn = ViewBindings.findChildViewById(rootView, id);
      if (readerVipFloatBtn == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed. A tree that has every id but a root of
      // another type therefore fails with a ClassCastException instead of the missing-view
      // message.
      return new ActivityReaderPlaceholderBinding((FrameLayout) rootView,
          functionalImmersiveInsetTop, readerBack, readerBannerAdContainer, readerBtnCatalog,
          readerBtnFavorite, readerBtnNext, readerBtnPrev, readerBtnSettings, readerBtnTheme,
          readerCatalogBack, readerCatalogList, readerCatalogPanel, readerCatalogTitle,
          readerFlipShadow, readerFloatLayer, readerMangaList, readerMask, readerMenu,
          readerModeScroll, readerModeSlide, readerNovelBottomBar, readerNovelWeb,
          readerPageModeGroup, readerResetDefaults, readerRoot, readerSeekBrightness,
          readerSeekFont, readerSeekSpacing, readerSettingBrightnessLabel, readerSettingFontLabel,
          readerSettingPageModeLabel, readerSettingSpacingLabel, readerSettingThemeLabel,
          readerSettingsPanel, readerThemeDark, readerThemeGroup, readerThemeLight, readerThemeSepia,
          readerTitle, readerVipFloatBtn);
    }
    // Control reaches this line only through a break, so id holds the first resource that was not
    // found. getResourceName turns that id into its full name in package:type/entry form, for
    // example a name ending in id/reader_back.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException. The message is the fixed prefix
    // followed by the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
