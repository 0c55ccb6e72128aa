package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Base class of AppSpot banner views. Lays out the banner view at the position given by its ad unit in the parent ViewGroup and logs banner events.
 */
abstract class AppSpotBannerView extends RelativeLayout {
  private Context e;

  AdUnit c;
  bb b;
  be a;
  int d_2;

  AppSpotBannerView(Context context) {
    super(context);
    a(context, null, null);
  }

  AppSpotBannerView(Context context, be eventLogger, bb adSession) {
    super(context);
    a(context, eventLogger, adSession);
  }

  private void a(Context context, be eventLogger, bb adSession) {
    this.e = context;
    this.a = eventLogger;
    this.b = adSession;
  }

  final void a(ViewGroup parent, t adContentView) {

    // With no ad unit or no frames, the content view's layout is left untouched.
    if (c == null || c.c().size() <= 0)
      return;

    // Alignment rules work only inside a RelativeLayout; any other parent gets wrap-content on
    // both axes.
    if (!(parent instanceof RelativeLayout)) {
      adContentView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      return;
    }

    // Only the first frame's layout decides size and position.
    AdFrame adFrame = (AdFrame) c.c().get(0);
    AdSpaceLayout adLayout = adFrame.d();
    RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(y.b(e, adLayout.a().intValue()), y.b(e, adLayout.b().intValue()));

    // Get the alignment string and parse it
    String alignment = adLayout.e().toString();
    // The alignment is "vertical-horizontal", e.g. "b-c" puts the view at the bottom, centered
    // horizontally. Any other shape, or an unknown letter, adds no rule for that axis and keeps
    // the size.
    String[] alignmentArray = alignment.split("-");
    if (alignmentArray.length == 2) {
      // Set the vertical position of the layout
      String vAlign = alignmentArray[0];
      if (vAlign.equals("b")) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      } else if (vAlign.equals("t")) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else if (vAlign.equals("m")) {
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      }
      // Set the horizontal position of the layout
      String hAlign = alignmentArray[1];
      if (hAlign.equals("c")) {
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      } else if (hAlign.equals("l")) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else if (hAlign.equals("r")) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      }
    }
    adContentView.setLayoutParams(layoutParams);
  }

  public abstract void initLayout(Context context);

  final void a(String eventName, Map args) {

    String logMessage = "AppSpotBannerView.onEvent " + eventName;

    // For any event encountered, log it to the central session
    a.a(b, eventName, true, args);

    // Log the event if the associated adUnit is available.
    if (c != null) {
      // The per-unit task is built only when c is set.
      ba eventTask = new ba(eventName, args, e, c, b, 0);
      a.a(eventTask, a, 0);
    }
  }

  boolean a() {
    // Unlike the layout method, this does not check c or its frames; it needs at least one frame.
    // It is true for any format except "takeover".
    return !((AdFrame) c.c().get(0)).d().d().toString().equals("takeover");
  }
}
