/*
 * Plays sounds requested by intents that carry a caller-chosen integer "id": PLAY turns a file
 * name into a lookup key, then starts either a dedicated MediaPlayer (key in longSounds) or a
 * soundpool stream through SoundPoolManager (key in sounds). The players and pool maps remember,
 * per id, the MediaPlayer or the stream id, and STOP and UPDATE look in players first and fall
 * back to pool. Non-looping players remove and release themselves when they finish, while looping
 * ones last until STOP, a replacing PLAY or onDestroy, which releases every remaining player and
 * the sound pool manager.
 */
package com.velteno.icycle.android.gplay;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.velteno.icycle.android.gplay.utils.SoundPoolManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaService extends Service implements MediaPlayer.OnPreparedListener {
	
    /** name of the play action */
    public final static String ACTION_PLAY = "com.ea.android.icycle.gplay.PLAY";
    
    /** name of the stop action */
    public final static String ACTION_STOP = "com.ea.android.icycle.gplay.STOP";
    
    /** update volume of a playing sound */
    public final static String ACTION_UPDATE = "com.ea.android.icycle.gplay.UPDATE";
	
	/** longer sounds, played with a MediaPlayer each */ 
	public final static Map<String, Integer> longSounds = new HashMap<String, Integer>();
	static {
		longSounds.put("chimes01", R.raw.chimes01);
		longSounds.put("citycreak1", R.raw.citycreak1);
		longSounds.put("citycreak2", R.raw.citycreak2);
		longSounds.put("citycreak3", R.raw.citycreak3);
		longSounds.put("den_cry01", R.raw.den_cry01);
		longSounds.put("end02", R.raw.end02);
		longSounds.put("endfinale", R.raw.endfinale);
		longSounds.put("endloop01", R.raw.endloop01);
		longSounds.put("endloop02", R.raw.endloop02);
		longSounds.put("endloop03", R.raw.endloop03);
		longSounds.put("endloop04", R.raw.endloop04);
		longSounds.put("endtail", R.raw.endtail);
		longSounds.put("env01", R.raw.env01);
		longSounds.put("env02",  R.raw.env02);
		longSounds.put("hotjazzremastered", R.raw.hotjazzremastered);
		longSounds.put("intromusic", R.raw.intromusic2);
		longSounds.put("movingice01", R.raw.movingice01);
		longSounds.put("muzak", R.raw.muzak);
		longSounds.put("rosesniffmixdown1", R.raw.rosesniffmixdown1);
		longSounds.put("sagawaves2", R.raw.sagawaves2);
		longSounds.put("thermal01", R.raw.thermal01);
		longSounds.put("den_noo03", R.raw.den_noo03);
		// The key starts with a digit but the resource does not, because raw resource names have
		// to be valid Java identifiers; a fileName such as "2sectimer.ogg" still reaches this
		// resource.
		longSounds.put("2sectimer", R.raw.sectimer);
		longSounds.put("a_psyc01", R.raw.a_psyc01);
		longSounds.put("a_psyc02", R.raw.a_psyc02);
		longSounds.put("a_psyc03", R.raw.a_psyc03);
		longSounds.put("a_psyc04", R.raw.a_psyc04);
		longSounds.put("a_psyc05", R.raw.a_psyc05);
		longSounds.put("a_psyc06", R.raw.a_psyc06);
		longSounds.put("a_psyc07", R.raw.a_psyc07);
		longSounds.put("a_psyc08", R.raw.a_psyc08);
		longSounds.put("apple01", R.raw.apple01);
		longSounds.put("apple02", R.raw.apple02);
		longSounds.put("apple03", R.raw.apple03);
		longSounds.put("apple04", R.raw.apple04);
		longSounds.put("apple05", R.raw.apple05);
		longSounds.put("bell01", R.raw.bell01);
		longSounds.put("bigcrack", R.raw.bigcrack);
		longSounds.put("bigdiscovery", R.raw.bigdiscovery);
		longSounds.put("boom01", R.raw.boom01);
		longSounds.put("brickdrop1", R.raw.brickdrop1);
		longSounds.put("brickdrop2", R.raw.brickdrop2);
		longSounds.put("brickteardown", R.raw.brickteardown);
		longSounds.put("brickwallsmash", R.raw.brickwallsmash);
		longSounds.put("canavalanche", R.raw.canavalanche);
		longSounds.put("celotapeloop1", R.raw.celotapeloop1);
		longSounds.put("celotapestretch1", R.raw.celotapestretch1);
		longSounds.put("celotapestretch2", R.raw.celotapestretch2);
		longSounds.put("celotapestretch3", R.raw.celotapestretch3);
		longSounds.put("celotapestretch7", R.raw.celotapestretch7);
		longSounds.put("ceramdroppot", R.raw.ceramdroppot);
		longSounds.put("ceramdroppot2", R.raw.ceramdroppot2);
		longSounds.put("ceramsmashpotcomp", R.raw.ceramsmashpotcomp);
		longSounds.put("ceramviolentsmash", R.raw.ceramviolentsmash);
		longSounds.put("chimes01", R.raw.chimes01);
		longSounds.put("clapping01", R.raw.clapping01);
		longSounds.put("clapping02", R.raw.clapping02);
		longSounds.put("clockloop", R.raw.clockloop);
		longSounds.put("clothing01", R.raw.clothing01);
		longSounds.put("cough01", R.raw.cough01);
		longSounds.put("cough02", R.raw.cough02);
		longSounds.put("cymbol4", R.raw.cymbol4);
		longSounds.put("dangercoaster", R.raw.dangercoaster);
		longSounds.put("death01", R.raw.death01);
		longSounds.put("delicateice2", R.raw.delicateice2);
		longSounds.put("dong01", R.raw.dong01);
		longSounds.put("factory", R.raw.factory);
		longSounds.put("fall01", R.raw.fall01);
		longSounds.put("fall02", R.raw.fall02);
		longSounds.put("fall03", R.raw.fall03);
		longSounds.put("fall04", R.raw.fall04);
		// Only the key has to match the incoming name: a fileName of "Smash.wav" normalizes to
		// "smash" and plays the glasssmash resource.
		longSounds.put("smash", R.raw.glasssmash);
		longSounds.put("harp", R.raw.harp);
		longSounds.put("hearts01", R.raw.hearts01);
		longSounds.put("hearts02", R.raw.hearts02);
		longSounds.put("hearts03", R.raw.hearts03);
		longSounds.put("hibreathloop1", R.raw.hibreathloop1);
		longSounds.put("hiddenrealm2", R.raw.hiddenrealm2);
		longSounds.put("humbugs01", R.raw.humbugs01);
		longSounds.put("humbugs02", R.raw.humbugs02);
		longSounds.put("humbugs03", R.raw.humbugs03);
		longSounds.put("icecreamcrunch", R.raw.icecreamcrunch);
		longSounds.put("icefanned3", R.raw.icefanned3);
		longSounds.put("icepile_light", R.raw.icepile_light);
		longSounds.put("icescrape", R.raw.icescrape);
		longSounds.put("iceytreat", R.raw.iceytreat);
		longSounds.put("itemcollect01", R.raw.itemcollect01);
		longSounds.put("lipstuck", R.raw.lipstuck);
		longSounds.put("littleclock", R.raw.littleclock);
		longSounds.put("lovesmechimes", R.raw.lovesmechimes);
		longSounds.put("lovesmenot_02", R.raw.lovesmenot_02);
		longSounds.put("lowbreathloop1", R.raw.lowbreathloop1);
		longSounds.put("lowcreak", R.raw.lowcreak);
		longSounds.put("meltloop", R.raw.meltloop);
		// Two keys may share one resource: "newmeltloop" and "meltloop" start the same audio, each
		// in its own MediaPlayer.
		longSounds.put("newmeltloop", R.raw.meltloop);
		longSounds.put("mineexploding", R.raw.mineexploding);
		longSounds.put("mirror03", R.raw.mirror03);
		longSounds.put("mirror05", R.raw.mirror05);
		longSounds.put("mission", R.raw.mission);
		longSounds.put("mobilitybeep", R.raw.mobilitybeep);
		longSounds.put("mobilityloop", R.raw.mobilityloop);
		longSounds.put("mobilitystart", R.raw.mobilitystart);
		longSounds.put("mocha", R.raw.mocha);
		longSounds.put("mountainboom01", R.raw.mountainboom01);
		longSounds.put("mountainroll01", R.raw.mountainroll01);
		longSounds.put("musicboxcrunch", R.raw.musicboxcrunch);
		longSounds.put("orchestralcrash", R.raw.orchestralcrash);
		longSounds.put("podslam", R.raw.podslam);
		longSounds.put("pop4", R.raw.pop4);
		longSounds.put("reward01", R.raw.reward01);
		longSounds.put("sawteeth3", R.raw.sawteeth3);
		longSounds.put("scratch06", R.raw.scratch06);
		longSounds.put("shaky", R.raw.shaky);
		longSounds.put("snowballheavy", R.raw.snowballheavy);
		longSounds.put("snowballlight", R.raw.snowballlight);
		longSounds.put("sweetness02", R.raw.sweetness02);
		longSounds.put("tanpura", R.raw.tanpura);
		longSounds.put("tear1", R.raw.tear1);
		longSounds.put("tear2", R.raw.tear2);
		longSounds.put("tearing", R.raw.tearing);
		longSounds.put("teddycrunch", R.raw.teddycrunch);
		longSounds.put("timprollloop", R.raw.timprollloop);
		longSounds.put("tiss", R.raw.tiss);
		longSounds.put("tombola", R.raw.tombola);
		longSounds.put("townboom", R.raw.townboom);
		longSounds.put("vehiclesmash1", R.raw.vehiclesmash1);
		longSounds.put("den_die01", R.raw.den_die01);
		longSounds.put("den_die02", R.raw.den_die02);
		longSounds.put("den_die03", R.raw.den_die03);
		longSounds.put("den_die04", R.raw.den_die04);
		longSounds.put("den_die05", R.raw.den_die05);
		longSounds.put("den_die06", R.raw.den_die06);
		longSounds.put("den_die07", R.raw.den_die07);
		longSounds.put("den_die08", R.raw.den_die08);
		longSounds.put("introsettle01", R.raw.introsettle01);
		longSounds.put("intropod01", R.raw.intropod01);
		longSounds.put("introfreeze01", R.raw.introfreeze01);
		longSounds.put("introconstruct01", R.raw.introconstruct01);
		longSounds.put("introbuild02", R.raw.introbuild02);
		longSounds.put("introbike01", R.raw.introbike01);
		longSounds.put("introamb01",  R.raw.introamb01);
		longSounds.put("hello04", R.raw.hello04);
		longSounds.put("hello03", R.raw.hello03);
		longSounds.put("hello02", R.raw.hello02);
		longSounds.put("hello01", R.raw.hello01);
		longSounds.put("growl01", R.raw.growl01);
	}
	/** sounds for soundpool */
	public final static Map<String, Integer> sounds = new HashMap<String, Integer>();
	static {
		sounds.put("friction01", R.raw.friction01);
		sounds.put("bubble01", R.raw.bubble01);
		sounds.put("bubble02", R.raw.bubble02);
		sounds.put("bubble03", R.raw.bubble03);
		sounds.put("bubble04", R.raw.bubble04);
		sounds.put("bubble05", R.raw.bubble05);
		sounds.put("bubble06", R.raw.bubble06);
		sounds.put("amb01", R.raw.amb01);
		sounds.put("amb02", R.raw.amb02);
		sounds.put("amb03", R.raw.amb03);
		sounds.put("amb04", R.raw.amb04);
		sounds.put("amb05", R.raw.amb05);
		sounds.put("bmx01", R.raw.bmx01);
		sounds.put("bmx02", R.raw.bmx02);
		sounds.put("bmx03", R.raw.bmx03);
		sounds.put("bmx04", R.raw.bmx04);
		sounds.put("bonk", R.raw.bonk);
		sounds.put("brake02", R.raw.brake02);
		sounds.put("brake03", R.raw.brake03);
		sounds.put("brake04", R.raw.brake04);
		sounds.put("brake05", R.raw.brake05);
		sounds.put("button1", R.raw.button1);
		sounds.put("button2", R.raw.button2);
		sounds.put("can01", R.raw.can01);
		sounds.put("can02", R.raw.can02);
		sounds.put("can03", R.raw.can03);
		sounds.put("clash01", R.raw.clash01);
		sounds.put("clash02", R.raw.clash02);
		sounds.put("clash03", R.raw.clash03);
		// Callers send "click01" to "click09" while the pool gets the _longer resources, so the
		// key alone decides which audio file plays.
		sounds.put("click01", R.raw.click01_longer);
		sounds.put("click02", R.raw.click02_longer);
		sounds.put("click03", R.raw.click03_longer);
		sounds.put("click04", R.raw.click04_longer);
		sounds.put("click05", R.raw.click05_longer);
		sounds.put("click06", R.raw.click06_longer);
		sounds.put("click07", R.raw.click07_longer);
		sounds.put("click08", R.raw.click08_longer);
		sounds.put("click09", R.raw.click09_longer);
		sounds.put("crack1", R.raw.crack1);
		sounds.put("crack2", R.raw.crack2);
		sounds.put("crack3", R.raw.crack3);
		sounds.put("crack4", R.raw.crack4);
		sounds.put("crack5", R.raw.crack5);
		sounds.put("crash01", R.raw.crash01);
		sounds.put("crash02", R.raw.crash02);
		sounds.put("crash03", R.raw.crash03);
		sounds.put("crash04", R.raw.crash04);
		sounds.put("crash05", R.raw.crash05);
		sounds.put("creak01", R.raw.creak01);
		sounds.put("creak02", R.raw.creak02);
		sounds.put("creak03", R.raw.creak03);
		sounds.put("creak04", R.raw.creak04);
		sounds.put("crunch3", R.raw.crunch3);
		sounds.put("crunch6", R.raw.crunch6);
		sounds.put("den_fright02", R.raw.den_fright02);
		sounds.put("den_fright03", R.raw.den_fright03);
		sounds.put("den_fright07", R.raw.den_fright07);
		sounds.put("den_gah01", R.raw.den_gah01);
		sounds.put("den_hello01", R.raw.den_hello01);
		sounds.put("den_hello02", R.raw.den_hello02);
		sounds.put("den_hello03", R.raw.den_hello03);
		sounds.put("den_hello04", R.raw.den_hello04);
		sounds.put("den_hello05", R.raw.den_hello05);
		sounds.put("den_hello06", R.raw.den_hello06);
		sounds.put("den_hello07", R.raw.den_hello07);
		sounds.put("den_kiss02", R.raw.den_kiss02);
		sounds.put("den_oh01", R.raw.den_oh01);
		sounds.put("den_ohh01", R.raw.den_ohh01);
		sounds.put("den_ohh03", R.raw.den_ohh03);
		sounds.put("den_ouch01", R.raw.den_ouch01);
		sounds.put("den_ouch02", R.raw.den_ouch02);
		sounds.put("den_ouch03", R.raw.den_ouch03);
		sounds.put("den_ouch04", R.raw.den_ouch04);
		sounds.put("den_ouch05", R.raw.den_ouch05);
		sounds.put("den_ouch06", R.raw.den_ouch06);
		sounds.put("den_scream01", R.raw.den_scream01);
		sounds.put("den_scream02", R.raw.den_scream02);
		sounds.put("doorclose01", R.raw.doorclose01);
		sounds.put("dooropen01", R.raw.dooropen01);
		sounds.put("drink01", R.raw.drink01);
		sounds.put("drink02", R.raw.drink02);
		sounds.put("drink03", R.raw.drink03);
		sounds.put("drink04", R.raw.drink04);
		sounds.put("drink05", R.raw.drink05);
		sounds.put("equip01", R.raw.equip01);
		sounds.put("exhale01", R.raw.exhale01);
		sounds.put("grunt01", R.raw.grunt01);
		sounds.put("grunt010", R.raw.grunt010);
		sounds.put("grunt011", R.raw.grunt011);
		sounds.put("grunt012", R.raw.grunt012);
		sounds.put("grunt013", R.raw.grunt013);
		sounds.put("grunt014", R.raw.grunt014);
		sounds.put("grunt02", R.raw.grunt02);
		sounds.put("grunt03", R.raw.grunt03);
		sounds.put("grunt04", R.raw.grunt04);
		sounds.put("grunt05", R.raw.grunt05);
		sounds.put("grunt06", R.raw.grunt06);
		sounds.put("grunt07", R.raw.grunt07);
		sounds.put("grunt08", R.raw.grunt08);
		sounds.put("grunt09", R.raw.grunt09);
		sounds.put("hit01", R.raw.hit01);
		sounds.put("hit02", R.raw.hit02);
		sounds.put("hit03", R.raw.hit03);
		sounds.put("hit04", R.raw.hit04);
		sounds.put("icespike1", R.raw.icespike1);
		sounds.put("icespike2", R.raw.icespike2);
		sounds.put("icespike3", R.raw.icespike3);
		sounds.put("icespikes", R.raw.icespikes);
		sounds.put("inhale01", R.raw.inhale01);
		sounds.put("jump01", R.raw.jump01);
		sounds.put("jump02", R.raw.jump02);
		sounds.put("jump03", R.raw.jump03);
		sounds.put("jump04", R.raw.jump04);
		sounds.put("minifreeze01", R.raw.minifreeze01);
		sounds.put("minifreeze02", R.raw.minifreeze02);
		sounds.put("minifreeze03", R.raw.minifreeze03);
		sounds.put("minifreeze04", R.raw.minifreeze04_longer);
		sounds.put("minifreeze05", R.raw.minifreeze05_longer);
		sounds.put("minifreeze06", R.raw.minifreeze06);
		sounds.put("minifreeze07", R.raw.minifreeze07);
		sounds.put("mountain01", R.raw.mountain01);
		sounds.put("mountain02", R.raw.mountain02);
		sounds.put("mountain03", R.raw.mountain03);
		sounds.put("mountain04", R.raw.mountain04);
		sounds.put("mountain05", R.raw.mountain05);
		sounds.put("mountain06", R.raw.mountain06);
		sounds.put("mountain07", R.raw.mountain07);
		sounds.put("mountain08", R.raw.mountain08);
		sounds.put("mountain09", R.raw.mountain09);
		sounds.put("pimp01", R.raw.pimp01);
		sounds.put("pimp02", R.raw.pimp02);
		sounds.put("pimp03", R.raw.pimp03);
		sounds.put("pimp04", R.raw.pimp04);
		sounds.put("soft01", R.raw.soft01);
		sounds.put("stamp01", R.raw.stamp01);
		sounds.put("stamp02", R.raw.stamp02);
		sounds.put("ste042", R.raw.ste042);
		sounds.put("suck01", R.raw.suck01);
		sounds.put("suck02", R.raw.suck02);
		sounds.put("suck03", R.raw.suck03);
		sounds.put("suck04", R.raw.suck04);
		sounds.put("suck05", R.raw.suck05);
		sounds.put("ting3", R.raw.ting3);
		sounds.put("ting4", R.raw.ting4);
		sounds.put("ting5", R.raw.ting5);
		sounds.put("umberellaclose", R.raw.umberellaclose);
		sounds.put("shuteopen01", R.raw.umberellaopenraw2);
		sounds.put("vacoff", R.raw.vacoff);
		sounds.put("vacon", R.raw.vacon);
	}
	
	/** manager for soundpool */
	private SoundPoolManager _soundPoolManager = SoundPoolManager.getInstance();
	
	/** playing long sounds - MAP<id,mediaplayer> */
	private Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	
	/** stream ids of short sounds in the soundpool MAP<id,streamid> */
	private Map<Integer, Integer> pool = new HashMap<Integer, Integer>();
	
    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A missing "id" extra becomes 0, so every intent sent without one shares the same slot in
		// players and pool.
		final Integer id = intent.getIntExtra("id", 0);
		// Actions other than the three constants match none of the branches and do nothing, yet
		// still return the sticky flag below.
		if (intent.getAction().equals(ACTION_PLAY)) {
			// A missing "volume" extra yields 0, which starts the sound silent; the same value is
			// used for both the left and right channels below.
			final Float volume = intent.getFloatExtra("volume", 0);
		    // Example: "Den_Hello-01.OGG" keeps "Den_Hello-01" before the first dot, loses the
		    // dash to become "Den_Hello01", then lower-cases to "den_hello01", the key in sounds;
		    // underscores survive.
		    String soundName = intent.getStringExtra("fileName").split("\\.")[0];
		    soundName = soundName.replace("-", "");
		    soundName = soundName.replace(" ", "");
		    // Locale.ROOT keeps lower-casing independent of the device language, so keys such as
		    // "icescrape" match even where the default locale maps "I" to a dotless i.
		    soundName = soundName.toLowerCase(Locale.ROOT);
		    final Boolean loop = intent.getBooleanExtra("loop", false);
		    // Lookup order decides the playback engine: longSounds first, and sounds only if this
		    // returns null.
		    final Integer longSoundsId = longSounds.get(soundName);
	        if (longSoundsId != null) {
				// MediaPlayer.create returns an already prepared player, which is why start can
				// follow right away without onPrepared.
				MediaPlayer player = MediaPlayer.create(getApplicationContext(), longSoundsId);
    	    	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setVolume(volume, volume);
            	player.start();
            	// The completion listener below reads the looping flag again, so it decides
            	// whether the player ever leaves players on its own.
            	player.setLooping(loop);
        		// Only a non-looping player removes itself (while it is still the entry of its id)
        		// and releases on completion. A looping player stays in players until STOP or onDestroy.
        		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        			public void onCompletion(final MediaPlayer mp) {
        				if (!player.isLooping()){
        					if (players.get(id) == mp) {
                        		players.remove(id);
        					}
            				mp.release();
        				}
        			}
    			});
        		// A second PLAY with the same id replaces the entry, so STOP and UPDATE then reach
        		// only the newest player. A looping player it replaces would never end, so it is
        		// stopped and released.
        		final MediaPlayer previous = players.put(id, player);
        		// A non-looping previous player is left to play out; its completion listener then
        		// finds a different entry under the id, so it only releases itself.
        		if (previous != null && previous.isLooping()) {
        			previous.stop();
        			previous.release();
        		}
	        } else {
	        	final Integer soundsId = sounds.get(soundName);
	        	if (soundsId != null) {
	        		// The returned stream id, not the resource id, is what stop and setVolume need
	        		// later, so that is what pool stores.
	        		final int streamId = _soundPoolManager.playSound(soundsId, volume, loop);
			        pool.put(id, streamId);
	        	}
	        }
		} else if (intent.getAction().equals(ACTION_STOP)) {
        	// If an id has both a player and a stream, for example PLAY of "muzak" and then of
        	// "bonk" with id 5, STOP reaches only the player and the stream keeps playing.
        	MediaPlayer player = players.get(id);
	        if (player != null) {
	        	// Removing first means a second STOP or an UPDATE for this id no longer touches
	        	// the released player and falls through to pool instead.
	        	players.remove(id);
		        player.stop();
		        player.release();
	        } else {
	        	// The pool entry is not removed here, so a later STOP or UPDATE for the id passes
	        	// the same stream id to the manager again.
	        	final Integer streamId = pool.get(id);
	        	if (streamId != null) {
	        		_soundPoolManager.stop(streamId);
	        	}
	        }
		} else if (intent.getAction().equals(ACTION_UPDATE)) {
			// As in PLAY, a missing "volume" extra gives 0, which mutes the target rather than
			// leaving it unchanged.
			final Float volume = intent.getFloatExtra("volume", 0);
       		MediaPlayer player = players.get(id);
	        if (player != null) {
				player.setVolume(volume, volume);
	        } else {
	        	final Integer streamId = pool.get(id);
	        	if (streamId != null) {
	        		_soundPoolManager.setVolume(streamId, volume);
	        	}
	        }
		}
		// START_STICKY_COMPATIBILITY asks the system to recreate the service if its process is
		// killed, without a promise that onStartCommand runs again; in a new instance, players and
		// pool start empty.
		return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		// Binding is not supported; the service is driven only by start intents handled in
		// onStartCommand.
		return null;
	}

	@Override
	public void onPrepared(final MediaPlayer player) {
		// Starts a player once it reports that asynchronous preparation has finished; players
		// created in onStartCommand are already prepared and started there.
		player.start();
	}
	
	@Override
	public void onDestroy() {
		// Releases each player still in the map, looping ones included, which also ends their
		// playback; non-looping players that already completed were removed and released by their
		// own listener.
		for (Map.Entry<Integer, MediaPlayer> entry : players.entrySet())
        {
		    entry.getValue().release();
        }
		// Runs after all MediaPlayers are released; stream ids in pool are not stopped one by one
		// before the manager is released.
		_soundPoolManager.release();
	}
	
}
