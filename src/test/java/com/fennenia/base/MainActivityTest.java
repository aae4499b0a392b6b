/*
 * Runs MainActivity under Robolectric as a user would and checks paging, the Tips page, music
 * choice, downloads, the music toggle and the record dialog. setUp makes every media source
 * prepare and makes file data sources compare by path, so tests can tell which asset or file
 * plays. Tests act through clicks and dialogs, then read the activity's fields such as m_music,
 * m_currentScene and m_musicOn. waitFor lets the background download thread finish and its
 * runOnUiThread work run before asserting.
 */
package com.fennenia.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.bus.MainActivity;
import com.fennenia.bus.R;
import com.fennenia.bus.RecordDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The book's jobs, run from MainActivity as a user would.  In package base to see its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity m_activity;
	
	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration and no preparation delay, so SoundEffect's
		// prepare succeeds and playContinuously starts playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A file's data source is its path, so that a test can tell which file plays.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				// Reads FileDescriptor's private int through reflection; the /proc/self/fd link
				// then resolves to the opened file's path, and any failure ends as a
				// RuntimeException.
				Field field = FileDescriptor.class.getDeclaredField("fd");
				field.setAccessible(true);
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// setupActivity runs create, start and resume, so onCreate has already shown scene 0 and
		// started its track.
		m_activity = Robolectric.setupActivity(MainActivity.class);
	}
	
	/**
	 * Builds the expected data source from the same asset descriptor, so the check matches however
	 * Robolectric names asset sources.
	 */
	private void assertPlaying(String asset) throws Exception {
		try (AssetFileDescriptor descriptor = m_activity.getAssets().openFd(asset)) {
			assertEquals(DataSource.toDataSource(descriptor), 
					shadowOf(m_activity.m_music).getDataSource());
		}
		assertTrue(m_activity.m_music.isPlaying());
	}
	
	/**
	 * The /proc link gives a resolved path, so the expected path is canonical too; unlike
	 * assertPlaying this does not check isPlaying.
	 */
	private void assertPlayingFile(String fileName) throws Exception {
		assertEquals(DataSource.toDataSource(file(fileName).getCanonicalPath()), 
				shadowOf(m_activity.m_music).getDataSource());
	}
	
	/**
	 * The same external-first folder that startDownloadingMusic writes into.
	 */
	private java.io.File file(String fileName) {
		return m_activity.m_fileMgr.getFile(fileName, true);
	}
	
	private void click(int id) {
		m_activity.findViewById(id).performClick();
	}
	
	private Dialog open(int buttonId) {
		click(buttonId);
		return ShadowDialog.getLatestDialog();
	}
	
	private void pickMusic(int item) {
		((ListView)open(R.id.button1).findViewById(R.id.listView1)).performItemClick(null, item, 0);
	}
	
	/**
	 * Polls up to 200 times 25 ms, about five seconds, idling the main looper each time; on
	 * timeout it returns quietly and the next assert reports the failure.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	private static String text(Dialog dialog, int id) {
		return ((TextView)dialog.findViewById(id)).getText().toString();
	}
	
	@Test
	public void startsOnWheelsWithItsPictureAndTrack() throws Exception {
		assertEquals("Wheels", m_activity.m_currentScene);
		ImageView image = m_activity.findViewById(R.id.sceneImage);
		assertNotNull(((BitmapDrawable)image.getDrawable()).getBitmap());
		assertPlaying("sounds/English_Wheels.mp3");
		assertTrue(m_activity.m_music.isLooping());
	}
	
	@Test
	public void settingsAreSavedOnPauseAndLoadedAtTheNextStart() {
		// A separate controller lets the test pause this activity; onPause saves the preferences,
		// then stopMusic clears m_music.
		ActivityController<MainActivity> controller = 
				Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().m_musicName = "Lullaby";
		controller.get().m_musicOn = false;
		controller.pause();
		assertNull(controller.get().m_music);
		
		// The new activity loads the saved preferences in onCreate before its first scene, so with
		// music off nothing plays.
		m_activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Lullaby", m_activity.m_musicName);
		assertFalse(m_activity.m_musicOn);
		assertNull(m_activity.m_music);
	}
	
	@Test
	public void pagingWrapsAndPlaysEachScenesTrack() throws Exception {
		// From index 0, prev gives (0 + n - 1) % n = n - 1, the last scene; two nexts then go n -
		// 1 to 0 to 1.
		click(R.id.prevButton);
		assertEquals("Dog", m_activity.m_currentScene);
		assertPlaying("sounds/English_Dog.mp3");
		click(R.id.nextButton);
		click(R.id.nextButton);
		assertPlaying("sounds/English_Doors.mp3");
	}
	
	@Test
	public void tipsPlaysTrioAndPagingGoesBackIntoTheScenes() throws Exception {
		// Showing Tips leaves m_sceneIndex at 0, so next goes to index 1.
		click(R.id.textView2);
		assertEquals("Tips", m_activity.m_currentScene);
		assertPlaying("sounds/Trio.mp3");
		click(R.id.nextButton);
		assertPlaying("sounds/English_Doors.mp3");
	}
	
	@Test
	public void pickingMusicPlaysItOrShowsThatThereIsNoRecording() throws Exception {
		click(R.id.nextButton);
		// Item 1 is "Recording": with no recording of Doors, a dialog says so and nothing plays.
		pickMusic(1);
		assertNull(m_activity.m_music);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// One byte is enough for the file to exist where the recording is looked for.
		Files.write(file("Recording_Doors.3gp").toPath(), new byte[] {1});
		pickMusic(1);
		assertPlayingFile("Recording_Doors.3gp");
		
		pickMusic(0);
		assertPlaying("sounds/English_Doors.mp3");
	}
	
	@Test
	public void musicFromTheServerIsDownloadedThenPlays() throws Exception {
		// Each request path is read from the local stubs folder, so a download of url + name gets
		// that stub's bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs" + exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// Item 3, Lullaby: one track for every scene; item 2, Spanish: a track per scene.
			pickMusic(3);
			// The download runs on its own thread and plays only after its UI-thread step, so
			// m_music stays null until then.
			waitFor(() -> m_activity.m_music != null);
			assertPlayingFile("Lullaby.mp3");
			pickMusic(2);
			waitFor(() -> m_activity.m_music != null);
			assertPlayingFile("Spanish_Wheels.mp3");
			// A per-scene choice downloads every scene's track, not just the one shown.
			assertTrue(file("Spanish_Dog.mp3").exists());
		}
		finally {
			server.stop(0);
		}
	}
	
	@Test
	public void aFailedDownloadShowsAnError() throws Exception {
		// With no server listening, the download throws IOException and the error toast appears;
		// the .part file is never renamed, so the track is absent.
		pickMusic(2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to download the music.", ShadowToast.getTextOfLatestToast());
		assertFalse(file("Spanish_Wheels.mp3").exists());
	}
	
	@Test
	public void theToggleTurnsTheMusicOffAndOn() throws Exception {
		// Each click flips the toggle, whose listener sets m_musicOn and stops or plays the music.
		TextView toggleButton = open(R.id.button1).findViewById(R.id.toggleButton1);
		toggleButton.performClick();
		assertFalse(m_activity.m_musicOn);
		assertNull(m_activity.m_music);
		toggleButton.performClick();
		assertPlaying("sounds/English_Wheels.mp3");
	}
	
	@Test
	public void recordDialogOpensOnThisScenePagesAndIsDone() throws Exception {
		click(R.id.nextButton);
		Dialog dialog = open(R.id.button2);
		// Scene index 1 shows as verse 2; two prevs from verse 2 wrap to verse 8, then three nexts
		// go 8, 1, 2, 3.
		assertEquals("Record Verse #2:", text(dialog, R.id.instructionText));
		assertTrue(text(dialog, R.id.verseText).startsWith("The Doors on the Bus"));
		
		dialog.findViewById(R.id.prevButton).performClick();
		dialog.findViewById(R.id.prevButton).performClick();
		assertEquals("Record Verse #8:", text(dialog, R.id.instructionText));
		dialog.findViewById(R.id.nextButton).performClick();
		dialog.findViewById(R.id.nextButton).performClick();
		dialog.findViewById(R.id.nextButton).performClick();
		
		dialog.findViewById(R.id.doneButton).performClick();
		assertFalse(dialog.isShowing());
		// Done leaves the book on the dialog's verse, and reopening shows that scene's verse
		// rather than the one first opened on.
		assertEquals("Driver", m_activity.m_currentScene);
		assertPlaying("sounds/English_Driver.mp3");
		assertEquals("Record Verse #3:", text(open(R.id.button2), R.id.instructionText));
	}
	
	@Test
	public void recordDialogRecordsAndPlaysTheRecording() throws Exception {
		Dialog dialog = open(R.id.button2);
		dialog.findViewById(R.id.recordButton).performClick();
		// The recorder is private to RecordDialog, so reflection reads it; starting a recording
		// has stopped the book's music.
		Field field = RecordDialog.class.getDeclaredField("m_recorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder)field.get(dialog);
		assertEquals(file("Recording_Wheels.3gp").getPath(), shadowOf(recorder).getOutputPath());
		assertNull(m_activity.m_music);
		// Idling 30 s runs any timers the recorder posted; after stop the field is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		dialog.findViewById(R.id.stopButton).performClick();
		assertNull(field.get(dialog));
		// A new recording outlasts the timer of the one stopped early.
		dialog.findViewById(R.id.recordButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNotNull(field.get(dialog));
		dialog.findViewById(R.id.stopButton).performClick();
		
		// The recorder here writes no file, so one stands where it would be.
		Files.write(file("Recording_Wheels.3gp").toPath(), new byte[] {1});
		dialog.findViewById(R.id.playButton).performClick();
		assertPlayingFile("Recording_Wheels.3gp");
	}
}
