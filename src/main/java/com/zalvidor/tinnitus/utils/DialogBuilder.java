/*
 * Builds the play screen's floating context menu for one stimulus and the yes/no confirmation
 * dialogs that some of its buttons open. Both are plain title-less dialogs made from a layout, and
 * the menu is placed over the view that was pressed. Each menu button either starts an edit
 * through StimulusManager and switches fragments, or asks for confirmation and then acts. Flurry
 * events are logged along the way. The static context must be set through init before any
 * confirmation dialog is shown or the delete button is pressed, because both read it.
 */
package com.zalvidor.tinnitus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.stimulus.CustomStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;

public final class DialogBuilder implements View.OnClickListener
{
  private DialogBuilder() {}
  /**
   * Context shared by all static methods. It stays null until init runs, and a null here makes
   * showConfirmationDialog and the delete handler throw.
   */
  private static Context context;
  //context used for the confirmation dialogs and their strings
  public static void init(Context c)
  {
    context = c;
  }
  /**
   * The menu dialog takes its context from the pressed view's root, not from the static field.
   * Every button handler clears the dismiss listener before it dismisses, so the "canceled" event
   * is logged only when the user closes the menu without choosing anything.
   */
  public static void ShowEditDialog(View v, final OnFragmentInteraction fragmentInteractionHandler, final TinnitusStimulus stimulus)
  {
    final Dialog dialog = getDialogForLayout(v.getRootView().getContext(), R.layout.edit_dialog);

    //setup click handlers
    final Button delete = dialog.findViewById(R.id.deleteDialogButton);
    delete.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        //dismiss the original dialog
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        // The first string goes on the cancel button and the second on the confirm button. The
        // removal and its event happen only in the confirm callback.
        showConfirmationDialog(context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm_delete_dialog_title), new Runnable()
        {
          @Override
          public void run()
          {
            StimulusManager.getInstance().removeStimulus(stimulus);
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_STIMULUS_REMOVED.toString());
          }
        }, new Runnable()
        {
          @Override
          public void run()
          {
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_STIMULUS_REMOVE_CANCELED.toString());
          }
        });
      }
    });
    // The image edit and the sound edit both call beginStimulusEdit before switching to their
    // fragment, so the next screen works on the stimulus being edited.
    final Button editImageButton = dialog.findViewById(R.id.editImageDialogButton);
    editImageButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.setOnDismissListener(null);
        StimulusManager.getInstance().beginStimulusEdit();
        fragmentInteractionHandler.changeToGalleryFragment();
        dialog.dismiss();
      }
    });
    final Button editEq = dialog.findViewById(R.id.editSoundDialogButton);
    editEq.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.setOnDismissListener(null);
        StimulusManager.getInstance().beginStimulusEdit();
        fragmentInteractionHandler.changeToEqFragment();
        dialog.dismiss();
      }
    });
    final Button moveToFirst = dialog.findViewById(R.id.moveToFirstButton);
    moveToFirst.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.setOnDismissListener(null);
        // The confirmation's positive action moves StimulusManager's current stimulus to the
        // front, not the stimulus passed in. The menu is dismissed right after the confirmation
        // dialog is opened.
        showConfirmationDialog(App.context.getString(R.string.cancel),App.context.getString(R.string.move_to_first),new Runnable()
        {
          @Override
          public void run()
          {
            StimulusManager.getInstance().moveToFront(StimulusManager.getInstance().getCurrentStimulus());
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_MOVE_TO_FIRST.toString());
          }
        },new Runnable()
        {
          @Override
          public void run()
          {
            FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_MOVE_TO_FIRST_CANCELED.toString());
          }
        });
        dialog.dismiss();
      }
    });
    final Button newStimulus = dialog.findViewById(R.id.stimulusCustomizeButton);
    // Starts a new custom stimulus, not an edit, and then opens the same EQ fragment as the sound
    // edit button.
    newStimulus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.setOnDismissListener(null);
        StimulusManager.getInstance().beginNewCustomStimulusCreation();
        fragmentInteractionHandler.changeToEqFragment();
        dialog.dismiss();
        FlurryAgent.logEvent(Flurry.Event.CREATE_NEW_STARTED.toString());
      }
    });

    //move the dialog to the location of the input view
    int[] loc = getPositionOfButton(v);
    // x is an offset from the screen's centre. Example: a button at x 400 with width 200 on a
    // 1080 px wide screen gives x -40.
    loc[0] += v.getWidth()/2 - v.getRootView().getWidth()/2;//center dialog on button.
    setPositionOfDialog(dialog, loc);

    //remove relevant buttons
    if(!(stimulus instanceof CustomStimulus))
    {
      delete.setVisibility(View.GONE);
      editImageButton.setVisibility(View.GONE);
    }
    //hide the move to first button if the stimulus is already first
    if(StimulusManager.getInstance().getStimuli().indexOf(stimulus) == 0)
    {
      moveToFirst.setVisibility(View.GONE);
    }

    //display the dialog
    dialog.show();
    FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_PRESENTED.toString());
    // The listener is attached after show() and stays in place only if no button cleared it.
    // Closing the menu any other way logs the canceled event.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_CANCELED.toString());
      }
    });
  }
  /**
   * Cancel dismisses first and then runs its callback. Confirm runs its callback first and then
   * dismisses. Neither callback may be null, because both are run without a check.
   */
  public static void showConfirmationDialog(String cancelText,String confirmText,final Runnable onConfirmCallback, final Runnable onCancelCallback)
  {
    final Dialog dialog = getDialogForLayout(context,R.layout.confirmation_dialog);
    Button neg = dialog.findViewById(R.id.negativeButton);
    neg.setText(cancelText);
    neg.setOnClickListener(new View.OnClickListener()
                           {
                             @Override
                             public void onClick(View v)
                             {
                               dialog.dismiss();
                               onCancelCallback.run();
                             }
                           }
    );
    Button pos = dialog.findViewById(R.id.positiveButton);
    pos.setText(confirmText);
    pos.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onConfirmCallback.run();
        dialog.dismiss();
      }
    });
    dialog.show();
  }
  ////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////HELPERS//////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////
  private static Dialog getDialogForLayout(Context context,int layoutId)
  {
    final Dialog dialog = new Dialog(context);
    //set the dialog properties
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(layoutId);
    return dialog;
  }

  private static int[] getPositionOfButton(View v)
  {
    int[] loc = new int[2];
    v.getLocationOnScreen(loc);
    return loc;
  }
  /**
   * With TOP|CENTER gravity, x shifts the dialog sideways from the screen's horizontal centre, and
   * y puts its top at the button's screen top.
   */
  private static void setPositionOfDialog(Dialog dialog, int[] loc)
  {
    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
    wmlp.gravity = Gravity.TOP | Gravity.CENTER;
    wmlp.x = loc[0];//get the x location of the button view and apply it.
    wmlp.y = loc[1];//get the y location of the button view and apply it.
  }

  @Override
  public void onClick(View v)
  {

  }
}
