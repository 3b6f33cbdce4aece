/*
 * Keeps the ordered list of sound stimuli, which one is current, the modulation rate and a pending
 * copy used while creating or editing a stimulus. One lazily loaded instance is read from
 * stimuli.bin in the app's files directory, where Gson JSON is stored as one serialized Java
 * String; defaults are built when loading fails. An edit runs as a begin call, then changes to the
 * pending CustomStimulus, then saveNewlyCreatedStimulus or cancelPendingStimulusEdit. Removal and
 * saving write the file back. Listeners hear of removal, reordering and neighbour selection, and
 * selecting a stimulus also updates the notification and the audio source and equalizer.
 */
package com.zalvidor.tinnitus.stimulus;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.enums.ModulationRate;
import com.zalvidor.tinnitus.enums.Source;
import com.zalvidor.tinnitus.utils.NotificationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StimulusManager {

    public static transient final int MULTIFLEX = 0;
    public static transient final int DEFAULT = 1;
    public static transient final int CUSTOM = 2;

    private static transient StimulusManager INSTANCE;

    private TinnitusStimulus currentStimulus;
    /**
     * currentStimulus and its index are both kept, but getCurrentStimulus reads the index, so the
     * index is what must stay correct when the list changes.
     */
    private int positionOfCurrentStimulus;

    /**
     * transient keeps it out of the Gson JSON, so no pending edit survives a reload.
     */
    private transient CustomStimulus pendingStimulus;

    private ArrayList<TinnitusStimulus> _stimuli;

    private ModulationRate currentModulation;

    public void setCurrentModulation(ModulationRate modulationRate){
        currentModulation = modulationRate;
    }

    public ModulationRate getCurrentModulation() {
        // A stored file without a modulation, or a fresh default manager, yields UNINITIALIZED
        // rather than null.
        return currentModulation == null ? ModulationRate.UNINITIALIZED : currentModulation;
    }

    public TinnitusStimulus getCurrentStimulus() {
        TinnitusStimulus retVal = null;

        // An index outside the list, such as -1, gives null rather than an exception.
        if (
                positionOfCurrentStimulus >=0 &&
                positionOfCurrentStimulus < _stimuli.size()){
            retVal = _stimuli.get(positionOfCurrentStimulus);
        }
        return retVal;
    }

    StimulusManager() {
    }

    public static StimulusManager getInstance() {
        if (INSTANCE == null) {
            // The first call reads the disk file; every later call returns that same object.
            INSTANCE = deserialize();
        }
        return INSTANCE;
    }

    private void addDefaultStimuli(){
        _stimuli = new ArrayList<>();
        // In the defaults, index 0 holds the MultiFlex stimulus for HUSH, followed by one
        // DefaultStimulus for each other Source in enum order, each with a drawable image URI and
        // a thumb_-prefixed thumbnail.
        TinnitusStimulus hush = MultiFlexStimulus.getInstance(
                "android.resource://com.zalvidor.tinnitus/drawable/noise",
                Source.HUSH);
        Uri imageThumbnailUri = Uri.parse("android.resource://com.zalvidor.tinnitus/drawable/thumb_" + Source.HUSH.getValue());
        hush.setThumbnailUri(imageThumbnailUri);
        _stimuli.add(hush);
        for (Source source : Source.values()){
            if (source != Source.HUSH) {
                TinnitusStimulus stim = new DefaultStimulus("android.resource://com.zalvidor.tinnitus/drawable/"+source.getValue(), source);
                Uri thumbnailUri = Uri.parse("android.resource://com.zalvidor.tinnitus/drawable/thumb_" + source.getValue());
                stim.setThumbnailUri(thumbnailUri);
                _stimuli.add(stim);
            }
        }

        // positionOfCurrentStimulus keeps its default 0, which matches this element.
        if (currentStimulus == null){
            currentStimulus = _stimuli.get(0);
        }
    }

    /**
     * transient, so it is not saved; it is created by the first addStimuliChangedListener call.
     */
    private transient List<StimulusChangeListener> stimuliChangedListeners;
    public interface StimulusChangeListener{
        void onStimulusRemoved();

        void onStimulusUpdated();

		void onStimulusMovedToFront();

        void onStimulusSelected(int index);
    }

    public void addStimuliChangedListener(StimulusChangeListener listener){
        if (stimuliChangedListeners == null) stimuliChangedListeners = new ArrayList<>();
        stimuliChangedListeners.add(listener);
    }

    public void removeStimuliChangedListener(StimulusChangeListener listener){
        if (stimuliChangedListeners != null && stimuliChangedListeners.contains(listener)){
            stimuliChangedListeners.remove(listener);
        }
    }

    /**
     * Does nothing if stimulus is absent. Otherwise notifies listeners and saves; the listener list
     * must exist by then.
     */
    public void removeStimulus(TinnitusStimulus stimulus) {
        if (_stimuli.contains(stimulus)){
            // The stored index follows the current stimulus when an earlier one is removed.
            if (_stimuli.indexOf(stimulus) < positionOfCurrentStimulus) positionOfCurrentStimulus--;
            _stimuli.remove(stimulus);
            for (StimulusChangeListener listener: stimuliChangedListeners){
                listener.onStimulusRemoved();
            }
            saveManagerToDisk();
        }
    }

	public void moveToFront(TinnitusStimulus stimulus) {
		if (_stimuli.contains(stimulus)){
            // The current stimulus is fetched before reordering so its index can be found again:
            // with [A, B, C] and B current, moving C gives [C, A, B] and index 2.
            TinnitusStimulus current = getCurrentStimulus();
            _stimuli.remove(stimulus);
            _stimuli.add(0, stimulus);
            // The stored index follows the current stimulus to its new place.
            positionOfCurrentStimulus = _stimuli.indexOf(current);
        }
        // Listeners are told even when the stimulus was not in the list, and the listener list
        // must already exist.
        for (StimulusChangeListener listener : stimuliChangedListeners){
            listener.onStimulusMovedToFront();
        }
    }

    public ArrayList<TinnitusStimulus> getStimuli() {
        return _stimuli;
    }

    public void saveManagerToDisk() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TinnitusStimulus.class, new AbstractGSONAdapter())
                .create();
        // Writes INSTANCE with its list, current index and modulation, leaving out transient
        // fields.
        String json = gson.toJson(INSTANCE);
        serialize(json);
    }

    public void serialize(String json) {
        try (FileOutputStream fos = new FileOutputStream(new File(App.context.getFilesDir(), "stimuli.bin"));
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            // The JSON is written as one serialized String object, which deserialize reads back
            // with readObject; failures are printed and the method returns normally.
            oos.writeObject(json);
            oos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static StimulusManager deserialize() {
        StimulusManager mgr;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(TinnitusStimulus.class, new AbstractGSONAdapter()).create();

            String json;
            try (FileInputStream fis = App.context.openFileInput("stimuli.bin");
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                json = (String) is.readObject();
            }

            mgr = gson.fromJson(json, StimulusManager.class);
            // A null result from fromJson also falls back to the defaults.
            if (mgr == null){
                mgr = new StimulusManager();
                mgr.addDefaultStimuli();
            }
            // Read back, the current stimulus is a copy of the list's element; edits go to the element.
            mgr.currentStimulus = mgr.getCurrentStimulus();

        } catch (Exception e) {
            e.printStackTrace();
            // no file saved or file corrupted
            mgr = new StimulusManager();
            mgr.addDefaultStimuli();
        }
        return mgr;
    }

    public CustomStimulus getPendingStimulus() {
        return pendingStimulus;
    }

    public void setCurrentStimulus(TinnitusStimulus newStimulus) {
        // A stimulus not in the list is ignored, with no audio or notification change.
        if (_stimuli.contains(newStimulus)){
            currentStimulus = newStimulus;
            positionOfCurrentStimulus = _stimuli.indexOf(currentStimulus);
            // The notification refresh runs as an async task, then the audio source and equalizer
            // switch to the new stimulus.
            new NotificationUtils.updateNotifAsync().execute(true);
            TinnitusAudioManager.getInstance().selectSourceForStimulus(newStimulus);
            TinnitusAudioManager.getInstance().setEq(newStimulus.getEqualizer());
        }
    }

    public void beginNewCustomStimulusCreation() {
        pendingStimulus = null;
        pendingStimulus = new CustomStimulus();
        // isTemp stays false, so saveNewlyCreatedStimulus adds this copy as a new list entry.
        pendingStimulus.copy(currentStimulus);
    }

    public void cancelPendingStimulusEdit() {
        pendingStimulus = null;
    }

    public void beginStimulusEdit(){
        pendingStimulus = null;
        pendingStimulus = new CustomStimulus();
        pendingStimulus.copy(currentStimulus);
        // Marked temporary so saving copies the changes back onto the current stimulus instead of
        // adding an entry.
        pendingStimulus.setIsTemp(true);
    }

    public void saveNewlyCreatedStimulus() {
        // A begin or prepare call must come first, because the else branch copies from
        // pendingStimulus.
        if (pendingStimulus != null && !pendingStimulus.isTemp()){
            // The new stimulus goes to the front and becomes current, so the current index becomes
            // 0.
            _stimuli.add(0, pendingStimulus);
            setCurrentStimulus(pendingStimulus);
        }else{
            // An edit copies the values back onto the existing current stimulus, which keeps its
            // place in the list.
            currentStimulus.copy(pendingStimulus);
        }
        pendingStimulus = null;
        saveManagerToDisk();
    }

    public void updateDisplayImageForPendingStimulus(Uri uri) {
        if (pendingStimulus != null) {
            pendingStimulus.setDisplayImageUriString(uri.toString());
        }
    }

    public int positionOfCurrentStimulus() {
        return positionOfCurrentStimulus;
    }

    public boolean currentlyEditing() {
        // Only an edit or onboarding copy counts; creating a new stimulus does not.
        return pendingStimulus != null && pendingStimulus.isTemp();
    }

    /**
     * Steps the selection by step unless it is already at that end, e.g. the last item with step = 1
     * stays put. Listeners are always told.
     */
    public void selectNeighboringStimulus(int step) {

        // indexOf(null) is -1 when there is no current stimulus; then nothing changes and no
        // listener is called.
        int pos = _stimuli.indexOf(getCurrentStimulus());

        if (pos >= 0) {
            if (step > 0) {
                // Steps only when not already at that end; for example, in a five-item list, index
                // 2 with step -1 goes to 1.
                if (pos < _stimuli.size() - 1) {
                    pos+=step;
                }
            } else {
                if (pos > 0) {
                    pos += step;
                }
            }
            // Selecting through setCurrentStimulus updates the notification and audio even when
            // the position did not move.
            setCurrentStimulus(_stimuli.get(pos));
            for (StimulusChangeListener listener : stimuliChangedListeners) {
                listener.onStimulusUpdated();
            }
        }
    }

    /**
     * Gets the multiflex stimulus
     *
     * @return the first MultiFlex stimulus in the list, or null if there is none
     */
    public TinnitusStimulus getMultiflex() {

        for (TinnitusStimulus stimulus : _stimuli) {
            if (stimulus instanceof MultiFlexStimulus) {
                return stimulus;
            }
        }
        return null;
    }

    /**
     * Prepares a temporary copy of the multiflex stimulus for editing during onboarding
     */
    public void prepareForOnboarding() {
        if (getMultiflex() != null) {
            // A temporary copy, so onboarding changes do not touch the MultiFlex stimulus until
            // updateMultiFlexEq copies them.
            pendingStimulus = new CustomStimulus();
            pendingStimulus.copy(getMultiflex());
            pendingStimulus.setIsTemp(true);
        }
    }

    public void updateMultiFlexEq() {
        if (pendingStimulus != null) {
            TinnitusStimulus mf = getMultiflex();

            if (mf != null) {
                // The equalizer is cloned so later edits to the pending copy do not reach the
                // MultiFlex stimulus; its image and source are left unchanged.
                mf.setEqualizer(pendingStimulus.equalizer.clone());
                mf.volumeFactor = pendingStimulus.volumeFactor;
                mf.frequencyFactor = pendingStimulus.frequencyFactor;
            }
        }
    }
}
