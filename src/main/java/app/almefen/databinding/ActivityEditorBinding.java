/*
 * Holds typed references to the views of the activity_editor layout, so callers need no
 * findViewById or casts. inflate builds the view tree from that layout, adds it to a parent only
 * when asked, and hands it to bind. bind looks up nineteen child views by id in a fixed order and
 * calls the private constructor only when every lookup succeeds, so none of the nineteen view
 * fields of a returned binding is null. All fields are final and set once.
 */
package app.almefen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.almefen.R;
import app.almefen.ui.FramingView;
import app.almefen.ui.TrimView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

public final class ActivityEditorBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts it to LinearLayout, so a layout
   * whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button back;

  @NonNull
  public final Button beat;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final Button crop;

  /**
   * framing and motion share the type MaterialButtonToggleGroup and are told apart only by their
   * ids, R.id.framing and R.id.motion.
   */
  @NonNull
  public final MaterialButtonToggleGroup framing;

  @NonNull
  public final MaterialButtonToggleGroup motion;

  @NonNull
  public final Button next;

  /**
   * part and soundPart are both TrimView; only their ids, R.id.part and R.id.sound_part, separate
   * them.
   */
  @NonNull
  public final TrimView part;

  @NonNull
  public final TextView partTitle;

  @NonNull
  public final ImageView playBadge;

  @NonNull
  public final FramingView preview;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final Slider seeker;

  @NonNull
  public final MaterialCardView sound;

  @NonNull
  public final TrimView soundPart;

  @NonNull
  public final TextView soundTitle;

  @NonNull
  public final TextView status;

  @NonNull
  public final Button still;

  @NonNull
  public final Button whole;

  /**
   * Private, so a binding can only come from inflate or bind, which check every view first; the
   * parameter order must match the single call at the end of bind.
   */
  private ActivityEditorBinding(@NonNull LinearLayout rootView, @NonNull Button back,
      @NonNull Button beat, @NonNull LinearLayout controls, @NonNull Button crop,
      @NonNull MaterialButtonToggleGroup framing, @NonNull MaterialButtonToggleGroup motion,
      @NonNull Button next, @NonNull TrimView part, @NonNull TextView partTitle,
      @NonNull ImageView playBadge, @NonNull FramingView preview,
      @NonNull LinearProgressIndicator progress, @NonNull Slider seeker,
      @NonNull MaterialCardView sound, @NonNull TrimView soundPart, @NonNull TextView soundTitle,
      @NonNull TextView status, @NonNull Button still, @NonNull Button whole) {
    this.rootView = rootView;
    this.back = back;
    this.beat = beat;
    this.controls = controls;
    this.crop = crop;
    this.framing = framing;
    this.motion = motion;
    this.next = next;
    this.part = part;
    this.partTitle = partTitle;
    this.playBadge = playBadge;
    this.preview = preview;
    this.progress = progress;
    this.seeker = seeker;
    this.sound = sound;
    this.soundPart = soundPart;
    this.soundTitle = soundTitle;
    this.status = status;
    this.still = still;
    this.whole = whole;
  }

  /**
   * The narrowed LinearLayout return type lets callers use the root's layout type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a parent and stays unattached.
   */
  @NonNull
  public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout params and the
    // returned root stays the layout's own root rather than the parent; attaching is done by
    // addView below.
    View root = inflater.inflate(R.layout.activity_editor, parent, false);
    // A true flag with a null parent throws a NullPointerException from addView, so callers
    // passing true must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree whose root has the expected children, including one inflated elsewhere;
   * each id is searched for among rootView's children.
   */
  @NonNull
  public static ActivityEditorBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Each failed lookup leaves id set to the view just sought; e.g. if back and beat are found
    // but controls is not, id is R.id.controls when control reaches the throw.
    missingId: {
      id = R.id.back;
      Button back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.beat;
      Button beat = ViewBindings.findChildViewById(rootView, id);
      if (beat == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.crop;
      Button crop = ViewBindings.findChildViewById(rootView, id);
      if (crop == null) {
        break missingId;
      }

      id = R.id.framing;
      MaterialButtonToggleGroup framing = ViewBindings.findChildViewById(rootView, id);
      if (framing == null) {
        break missingId;
      }

      id = R.id.motion;
      MaterialButtonToggleGroup motion = ViewBindings.findChildViewById(rootView, id);
      if (motion == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.part;
      TrimView part = ViewBindings.findChildViewById(rootView, id);
      if (part == null) {
        break missingId;
      }

      id = R.id.part_title;
      TextView partTitle = ViewBindings.findChildViewById(rootView, id);
      if (partTitle == null) {
        break missingId;
      }

      id = R.id.play_badge;
      ImageView playBadge = ViewBindings.findChildViewById(rootView, id);
      if (playBadge == null) {
        break missingId;
      }

      id = R.id.preview;
      FramingView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.seeker;
      Slider seeker = ViewBindings.findChildViewById(rootView, id);
      if (seeker == null) {
        break missingId;
      }

      id = R.id.sound;
      MaterialCardView sound = ViewBindings.findChildViewById(rootView, id);
      if (sound == null) {
        break missingId;
      }

      id = R.id.sound_part;
      TrimView soundPart = ViewBindings.findChildViewById(rootView, id);
      if (soundPart == null) {
        break missingId;
      }

      id = R.id.sound_title;
      TextView soundTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundTitle == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.still;
      Button still = ViewBindings.findChildViewById(rootView, id);
      if (still == null) {
        break missingId;
      }

      id = R.id.whole;
      Button whole = ViewBindings.findChildViewById(rootView, id);
      if (whole == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned a view.
      return new ActivityEditorBinding((LinearLayout) rootView, back, beat, controls, crop,
          framing, motion, next, part, partTitle, playBadge, preview, progress, seeker, sound,
          soundPart, soundTitle, status, still, whole);
    }
    // Turns the numeric id into its resource name so the message names the view instead of showing
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
