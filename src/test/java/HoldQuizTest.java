/*
 * Launches the Swing holding-pattern quiz through its main method, takes the visible frame's
 * content pane as the HoldQuiz under test, and checks its buttons, text and painted views. Helpers
 * run work on the event dispatch thread, fetch components by index, and paint panels into a 250 by
 * 250 image so single pixels can be checked. Other tests build a HoldQuiz directly, set radial,
 * turn direction and heading by hand, and check entryType, clearance, sector and fixHeading. After
 * each test every frame is disposed, so the next start finds only its own window as visible.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class HoldQuizTest {

	HoldQuiz hq;

	/**
	 * Waits for r on the event dispatch thread and rethrows the cause of an
	 * InvocationTargetException, so a failed assertion inside r fails the test as itself rather
	 * than as a wrapper.
	 */
	static void onEdt(Runnable r) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Starts the program as a user does and keeps the quiz that its window shows.
	 */
	void start() throws Throwable {
		onEdt(() -> HoldQuiz.main(new String[0]));
		// Keeps the last visible frame; if none is visible, hq stays null and the test fails at
		// its first use.
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible()) {
				hq = (HoldQuiz) ((JFrame) f).getContentPane();
			}
		}
	}

	/**
	 * Components by index are 0 the view panel, 1 the view toggle, 2 the text area and 3 the
	 * question button, as the first test asserts.
	 */
	JButton button(int index) {
		return (JButton) hq.getContentPane().getComponent(index);
	}

	String text() {
		return ((JTextArea) hq.getContentPane().getComponent(2)).getText();
	}

	static BufferedImage paint(JPanel panel) throws Throwable {
		BufferedImage image = new BufferedImage(250, 250,
				BufferedImage.TYPE_INT_RGB);

		onEdt(() -> {
			// The panel needs a size before painting, and painting runs on the event dispatch
			// thread; the image is read only after invokeAndWait returns.
			panel.setSize(250, 250);
			panel.paint(image.getGraphics());
		});
		return image;
	}

	@After
	public void closeWindows() throws Throwable {
		onEdt(() -> {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	@Test
	public void startShowsTheHoldBeingQuizzed() throws Throwable {
		start();

		assertSame(hq.hi, hq.getContentPane().getComponent(0));
		assertEquals("Show Diagram", button(1).getText());
		assertTrue(hq.getContentPane().getComponent(2).isShowing());
		assertEquals(hq.clearance(), text());
		assertTrue(hq.radial >= 5 && hq.radial <= 360);
		assertEquals("Show Entry", button(3).getText());
	}

	@Test
	public void showEntryAnswers() throws Throwable {
		String nl = System.lineSeparator();

		start();
		onEdt(() -> button(3).doClick());

		// Pattern.quote makes the clearance and entry text literal, while the elapsed seconds may
		// be any digits and \R accepts any line break.
		assertTrue(text().matches(Pattern.quote(hq.clearance() + nl + nl
				+ hq.entryType() + nl + nl)
				+ "Elapsed time: \\d+ seconds\\R"));
		assertEquals("Next Hold", button(3).getText());
	}

	@Test
	public void nextHoldShowsANewHold() throws Throwable {
		start();
		onEdt(() -> button(3).doClick());
		// Start picks radials from 5 to 360, so 0 can only remain if Next Hold chose no new hold.
		hq.radial = 0;
		onEdt(() -> button(3).doClick());

		assertNotEquals(0, hq.radial);
		assertEquals(hq.clearance(), text());
		assertEquals("Show Entry", button(3).getText());
		// Exactly one listener shows that the Next Hold listener was replaced, not stacked with
		// pendingQuestion.
		assertArrayEquals(new ActionListener[]{hq.pendingQuestion}, button(3)
				.getActionListeners());
	}

	@Test
	public void leftButtonSwitchesTheView() throws Throwable {
		start();
		onEdt(() -> button(1).doClick());

		assertSame(hq.diagram, hq.getContentPane().getComponent(0));
		assertTrue(hq.diagram.isShowing());
		assertEquals("Show Heading Indicator", button(1).getText());

		onEdt(() -> button(1).doClick());

		assertSame(hq.hi, hq.getContentPane().getComponent(0));
		assertEquals("Show Diagram", button(1).getText());
	}

	@Test
	public void headingIndicatorCardTurnsWithTheHeading() throws Throwable {
		start();
		// Under the top triangle the card's tick runs down from y 25: to 35 when long, to 30
		// when short.
		hq.heading = 360;
		// Y 33 lies inside a long tick but below a short one, so the colour tells which tick sits
		// under the triangle.
		assertEquals(Color.white.getRGB(), paint(hq.hi).getRGB(125, 33));
		hq.heading = 5;
		assertEquals(Color.black.getRGB(), paint(hq.hi).getRGB(125, 33));
	}

	@Test
	public void diagramPutsTheOutboundLegOnTheSideOfTheTurns()
			throws Throwable {
		start();
		hq.radial = 360;
		// The inbound leg runs up from the centre at x 125; the outbound leg stands 36 to one
		// side.
		hq.leftTurns = false;
		BufferedImage image = paint(hq.diagram);
		// Right turns put the outbound leg at x 89, left of the inbound leg at x 125.
		assertEquals(Color.blue.getRGB(), image.getRGB(89, 90));
		assertEquals(Color.blue.getRGB(), image.getRGB(125, 90));
		assertEquals(Color.white.getRGB(), image.getRGB(161, 90));

		hq.leftTurns = true;
		image = paint(hq.diagram);
		assertEquals(Color.white.getRGB(), image.getRGB(89, 90));
		assertEquals(Color.blue.getRGB(), image.getRGB(161, 90));

		// Radial 90 turns the hold, with either turns, to the east of the fix.
		hq.radial = 90;
		// Point 160, 125 lies 35 right of centre, on the inbound leg for radial 90.
		assertEquals(Color.blue.getRGB(), paint(hq.diagram).getRGB(160, 125));
		hq.leftTurns = false;
		assertEquals(Color.blue.getRGB(), paint(hq.diagram).getRGB(160, 125));
	}

	/**
	 * Builds a quiz without a window, so only the fields set here decide the answer.
	 */
	static String entry(int radial, boolean leftTurns, int heading) {
		HoldQuiz quiz = new HoldQuiz();

		quiz.radial = radial;
		quiz.leftTurns = leftTurns;
		quiz.heading = heading;
		return quiz.entryType();
	}

	@Test
	public void entryTypeRightTurns() {
		// Radial 90 cuts at 20, 200 and 270 on the reciprocal of the heading; each sector is
		// tried 5 degrees short of its end.
		assertEquals("direct", entry(90, false, 15));
		assertEquals("teardrop", entry(90, false, 85));
		assertEquals("parallel", entry(90, false, 195));
		// Heading 90 falls exactly on a cut and expects both sector names, teardrop first for
		// right turns.
		assertEquals("teardrop parallel", entry(90, false, 90));
	}

	@Test
	public void entryTypeLeftTurns() {
		// Radial 90 cuts at 160, 270 and 340 on the reciprocal of the heading.
		assertEquals("direct", entry(90, true, 335));
		assertEquals("parallel", entry(90, true, 85));
		assertEquals("teardrop", entry(90, true, 155));
		// On the same edge with left turns the names come in the other order.
		assertEquals("parallel teardrop", entry(90, true, 90));
	}

	@Test
	public void fixHeadingKeepsOneTo360() {
		HoldQuiz quiz = new HoldQuiz();

		// Results wrap into 1 to 360: -110 plus 360 gives 250, and 0 and 720 both give 360 rather
		// than 0.
		assertEquals(250, quiz.fixHeading(-110));
		assertEquals(360, quiz.fixHeading(0));
		assertEquals(360, quiz.fixHeading(720));
		assertEquals(10, quiz.fixHeading(370));
	}

	@Test
	public void sectorEdges() {
		HoldQuiz quiz = new HoldQuiz();
		// Radials at the sector edges, including 360 back in north.
		int radials[] = {23, 68, 294, 360};
		String sectors[] = {"north", "northeast", "northwest", "north"};

		for (int i = 0; i < radials.length; i++) {
			quiz.radial = radials[i];
			assertEquals(sectors[i], quiz.sector());
		}
	}

	@Test
	public void clearanceNamesLeftTurnsOnlyForThem() {
		HoldQuiz quiz = new HoldQuiz();
		String nl = System.lineSeparator();

		quiz.radial = 90;
		quiz.alt = 3000;
		quiz.efc = 10;
		// The radial is padded to three characters, so 90 reads as " 90"; leftTurns starts false,
		// so no "left turns" line appears.
		assertEquals(String.join(nl, "hold east of the XYZ VOR",
				"on the  90 radial", "at 3000",
				"expect further clearance in 10 minutes"), quiz.clearance());
		quiz.leftTurns = true;
		assertEquals(String.join(nl, "hold east of the XYZ VOR",
				"on the  90 radial", "at 3000", "left turns",
				"expect further clearance in 10 minutes"), quiz.clearance());
	}
}
