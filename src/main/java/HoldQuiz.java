/*
 * A quiz on holding-pattern entries: newHold draws a random heading, radial, turn direction,
 * altitude and further-clearance time, and clearance() renders them as text. A text area shows
 * that clearance, and the left view shows either a heading indicator or a diagram of the hold.
 * Pressing the entry button once reveals entryType() and the elapsed time. Pressing it again
 * starts a new hold. Both buttons work by handing themselves between paired listeners, each of
 * which removes itself and installs its partner. The painting and text methods all read the same
 * shared hold fields, so newHold must run before anything paints or builds text.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class HoldQuiz
		extends
			JApplet {

	/**
	 * Set by newHold to a multiple of 5 from 5 to 360. The indicator turns its card by it, and
	 * entryType tests heading plus 180 against the cuts.
	 */
	protected int heading;
	/**
	 * Same range as heading; it sets the leg bearing in the diagram, the sector name and the entry
	 * cuts.
	 */
	protected int radial;
	protected boolean leftTurns;
	int alt;
	int efc;
	Random rand;

	HeadingIndicator hi;
	Diagram diagram;
	JTextArea msg;
	/**
	 * Milliseconds at the last newHold; PendingQuestion reports whole seconds since then.
	 */
	long started;
	/**
	 * The two listeners that pass the entry button back and forth.
	 */
	IdleQuiz idleQuiz;
	PendingQuestion pendingQuestion;
	/**
	 * Two view switches, each naming the other as its successor.
	 */
	SwitchView showingHI;
	SwitchView showingDiagram;

	protected static class HeadingIndicator
			extends
				JPanel {

		private final HoldQuiz quiz;

		/**
		 * Paints the fixed parts first (ring, top triangle, outer ticks), then the rotating card,
		 * and restores the transform at the end.
		 */
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			FontMetrics fm = g2.getFontMetrics(g.getFont());
			AffineTransform saveAt = g2.getTransform();
			AffineTransform at = (AffineTransform) saveAt.clone();
			AffineTransform major_at = (AffineTransform) saveAt.clone();
			int x;
			int y;
			int i;
			Dimension D = getSize();
			int xc;
			int yc;
			int dim;
			int tlmajor;
			int tlminor;
			double inc;
			double major_inc;

			xc = D.width / 2;
			yc = D.height / 2;
			dim = Math.min(D.height, D.width);
			// The radius is 40% of the smaller side: a 250-pixel panel gives dim 100, tlmajor 10
			// and tlminor 5.
			dim = dim * 8 / 20;
			tlmajor = dim / 10;
			tlminor = dim / 20;
			inc = quiz.degreesToRadians(5.);
			major_inc = quiz.degreesToRadians(45.);

			g2.setColor(Color.black);
			g2.fillRect(0, 0, D.width, D.height);
			g2.fillOval(xc - dim, yc - dim, 2 * dim, 2 * dim);

			g2.setColor(Color.white);
			g2.drawOval(xc - dim, yc - dim, 2 * dim, 2 * dim);

			g2.drawLine(xc, yc - dim, xc - tlmajor, yc - dim - tlmajor);
			g2.drawLine(xc - tlmajor, yc - dim - tlmajor, xc + tlmajor, yc
					- dim - tlmajor);
			g2.drawLine(xc, yc - dim, xc + tlmajor, yc - dim - tlmajor);

			// i runs 1..7 for 45..315 degrees, skipping the top where the triangle sits; even i
			// (90, 180, 270) get long ticks.
			for (i = 1; i < 8; i++) {
				int tl;

				tl = (i % 2 == 0) ? tlmajor : tlminor;

				// major_at keeps its earlier rotations, so each pass adds another 45 degrees.
				major_at.rotate(major_inc, xc, yc);
				g2.setTransform(major_at);
				g2.drawLine(xc, yc - dim - 2, xc, yc - dim - tl - 2);
			}

			// Turning the card by minus heading brings that heading's tick to the top: for heading
			// 90, the "90" label drawn 90 degrees clockwise ends up under the triangle.
			at.rotate(-quiz.degreesToRadians(quiz.heading), xc, yc);
			g2.setTransform(at);

			// 72 steps of 5 degrees: even steps (every 10) get long ticks, and every sixth step
			// (every 30) gets the label i*5.
			for (i = 0; i < 72; i++) {
				g2.drawOval(xc - 1, yc - 1, 2, 2);

				if (i % 2 == 0) {
					g2.drawLine(xc, yc - dim, xc, yc - dim + tlmajor);
				} else {
					g2.drawLine(xc, yc - dim, xc, yc - dim + tlminor);
				}

				if ((i % 6) == 0) {
					String sign_label;

					sign_label = Integer.toString(i * 5);
					x = xc
							- (int) (fm.getStringBounds(sign_label, g)
									.getWidth() / 2);
					y = yc - dim + 2 * tlmajor;

					g2.drawString(sign_label, x, y);
				}

				at.rotate(inc, xc, yc);
				g2.setTransform(at);
			}

			g2.setTransform(saveAt);
		}

		HeadingIndicator(HoldQuiz quiz) {
			this.quiz = quiz;
			setPreferredSize(new Dimension(250, 250));
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}
	}

	static class Diagram
			extends
				JPanel {

		private final HoldQuiz quiz;

		Diagram(HoldQuiz quiz) {
			this.quiz = quiz;
			setPreferredSize(new Dimension(250, 250));
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}

		/**
		 * For a 250 panel, dim 100 is the marker radius from the centre.
		 */
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform saveAt = g2.getTransform();
			AffineTransform at = (AffineTransform) saveAt.clone();
			AffineTransform radial_at = (AffineTransform) at.clone();
			Dimension D = getSize();
			Insets I = getInsets();

			String s;

			int xc;
			int yc;
			int dim;
			int tmajor;
			int theight;
			int arrow_height1;
			int arrow_height2;
			int arrow_width;
			int arrow_head;
			int leg_length;

			double heading_rad;
			double radial_rad;

			xc = D.width / 2;
			yc = D.height / 2;
			dim = Math.min(D.height, D.width);
			dim = dim * 8 / 20;
			// For a 250x250 panel: dim 100, tmajor 12, arrow_height2 36, arrow_head 4, and
			// leg_length 72.
			tmajor = dim / 8;
			theight = tmajor * 7 / 10;
			arrow_height1 = tmajor * 3 / 10;
			arrow_width = tmajor / 2;
			arrow_height2 = tmajor * 3;
			arrow_head = tmajor / 3;
			leg_length = 2 * arrow_height2;

			// Rotating by heading+180 puts the marker on the circle at that bearing, with the red
			// arrow pointing inward along heading. For heading 90 it sits at the left and points
			// right.
			heading_rad = quiz.degreesToRadians(quiz.heading + 180);
			radial_rad = quiz.degreesToRadians(quiz.radial);

			s = "Heading: " + quiz.headingString(quiz.heading);

			g2.setColor(Color.white);
			g2.fillRect(0, 0, D.width, D.height);

			g2.setColor(Color.black);
			g2.drawString(s, I.left, D.height - I.bottom - 2);

			at.rotate(heading_rad, xc, yc);
			g2.setTransform(at);

			g2.drawLine(xc, yc - dim - theight, xc, yc - dim + arrow_height1);
			g2.drawLine(xc - arrow_width, yc - dim, xc + arrow_width, yc - dim);

			// small heading indication arrow
			g2.setColor(Color.red);
			g2.drawLine(xc, yc - dim + arrow_width, xc, yc - dim + arrow_height2);
			g2.drawLine(xc - arrow_head, yc - dim + arrow_height2 - arrow_head, xc,
					yc - dim + arrow_height2);
			g2.drawLine(xc + arrow_head, yc - dim + arrow_height2 - arrow_head, xc,
					yc - dim + arrow_height2);

			// Mirroring and then rotating by minus radial equals rotating a mirrored picture by
			// radial. The inbound leg stays on the radial, but the outbound side swaps, which
			// shows left turns.
			if (quiz.leftTurns) // flip picture left/right
			{
				AffineTransform flip_at = AffineTransform.getTranslateInstance(
						xc, 0);
				flip_at.concatenate(new AffineTransform(-1, 0, 0, 1, 0, 0));
				flip_at.concatenate(AffineTransform.getTranslateInstance(-xc,
						0));
				radial_at.concatenate(flip_at);
				radial_at.rotate(-radial_rad, xc, yc);
			} else {
				radial_at.rotate(radial_rad, xc, yc);
			}
			g2.setTransform(radial_at);

			// draw the holding pattern
			g2.setColor(Color.blue);
			// In the unrotated frame, the inbound leg runs up from the fix at the centre, and its
			// arrowhead near the centre points at the fix. The outbound leg lies arrow_height2 to
			// the screen left, pointing away, and half-circle arcs of that diameter join the two
			// legs. Flying downward, screen left is the pilot's right, so this draws right turns.
			g2.drawArc(xc - arrow_height2, yc - arrow_height2 / 2, arrow_height2,
					arrow_height2, 0, -180);
			g2.drawArc(xc - arrow_height2, yc - arrow_height2 / 2
					- leg_length, arrow_height2, arrow_height2, 180, -180);
			g2.drawLine(xc, yc, xc, yc - leg_length);
			g2.drawLine(xc - arrow_head, yc - arrow_head - 3, xc, yc - 3);
			g2.drawLine(xc + arrow_head, yc - arrow_head - 3, xc, yc - 3);
			g2.drawLine(xc - arrow_height2, yc, xc - arrow_height2, yc - leg_length);

			g2.drawLine(xc - arrow_height2 - arrow_head, yc - leg_length + arrow_head,
					xc - arrow_height2, yc - leg_length);
			g2.drawLine(xc - arrow_height2 + arrow_head, yc - leg_length + arrow_head,
					xc - arrow_height2, yc - leg_length);

			// draw center dot
			g2.setColor(Color.black);
			g2.fillOval(xc - 3, yc - 3, 6, 6);

			g2.setTransform(saveAt);
		}
	}

	protected class SwitchView
			implements
				ActionListener {
		protected JPanel panel;
		protected String text;
		protected ActionListener otherListener;

		SwitchView(JPanel panel, String text, ActionListener otherListener) {
			this.panel = panel;
			this.text = text;
			this.otherListener = otherListener;
		}

		void setOtherListener(ActionListener al) {
			otherListener = al;
		}

		/**
		 * Puts panel at child index 0 with the constraints init gave hi. This relies on the view
		 * panel being the first child.
		 */
		public void actionPerformed(ActionEvent evt) {
			final Container contentPane;

			JButton btn = (JButton) evt.getSource();

			contentPane = getContentPane();

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagLayout gbl = (GridBagLayout) contentPane.getLayout();

			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 1.0;
			gbc.weightx = 0.8;
			gbc.gridheight = GridBagConstraints.RELATIVE;
			gbc.gridwidth = GridBagConstraints.RELATIVE;
			gbl.setConstraints(panel, gbc);
			// Removing before adding keeps the view at index 0; validate then lays the pane out
			// again.
			contentPane.remove(0);
			contentPane.add(panel, 0);
			contentPane.validate();
			// The button now calls the partner switch, so each click toggles the view.
			btn.removeActionListener(this);
			btn.addActionListener(otherListener);
			btn.setText(text);

			repaint();
		}
	}

	protected class IdleQuiz
			implements
				ActionListener {

		/**
		 * Starts a new hold and shows only its clearance; repaint redraws both views with the new
		 * values.
		 */
		public void actionPerformed(ActionEvent evt) {
			JButton btn = (JButton) evt.getSource();

			newHold();
			msg.setText(clearance());

			btn.removeActionListener(this);
			btn.addActionListener(pendingQuestion);
			btn.setText("Show Entry");
			repaint();
		}
	}

	protected class PendingQuestion
			implements
				ActionListener {

		/**
		 * Integer division truncates, so 59999 ms reports 59 seconds.
		 */
		public void actionPerformed(ActionEvent evt) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			long elapsed = (System.currentTimeMillis() - started) / 1000;
			JButton btn = (JButton) evt.getSource();

			pw.println(clearance());
			pw.println();
			pw.println(entryType());
			pw.println();
			pw.println("Elapsed time: " + elapsed + " seconds");
			msg.setText(sw.toString());

			btn.removeActionListener(this);
			btn.addActionListener(idleQuiz);
			btn.setText("Next Hold");
			repaint();
		}
	}

	double degreesToRadians(double deg) {
		return deg * Math.PI / 180.;
	}

	/**
	 * Maps any value into 1..360, with 0 shown as 360: -10 gives 350, 370 gives 10, and 720 gives
	 * 0 and then 360. 360 stays 360 because the modulo applies only above 360.
	 */
	protected int fixHeading(int h) {
		while (h < 0)
			h += 360;

		if (h > 360) {
			h = h % 360;
		}

		return h == 0 ? 360 : h;
	}

	/**
	 * Left-pads with spaces to width three, so 5 becomes "  5". Headings from fixHeading have at
	 * most three digits.
	 */
	protected String headingString(int heading) {
		StringBuffer s = new StringBuffer(Integer.toString(heading));

		while (s.length() != 3)
			s.insert(0, ' ');

		return s.toString();
	}

	/**
	 * Inclusive on both ends. When low is not below high the range wraps through north:
	 * between(338, 23, 5) is true and between(338, 23, 100) is false. When low equals high, every
	 * value matches.
	 */
	protected boolean between(int low, int high, int val) {
		if (low < high) {
			return (low <= val) && (val <= high);
		} else // wrap around
		{
			return (val <= high) || (val >= low);
		}
	}

	/**
	 * For right turns, direct covers radial-70 to radial+110, teardrop covers radial+110 to
	 * radial+180, and parallel covers radial+180 to radial-70; left turns mirror this. The
	 * boundaries are inclusive, so a value on a cut gets two names, such as "teardrop parallel".
	 * Example: radial 90, heading 270, right turns gives inbound 90 and cuts 20, 270, 200. Only
	 * between(20, 200, 90) holds, so the result is "direct".
	 */
	public String entryType() {
		StringBuffer sb = new StringBuffer();
		int inbound_heading = fixHeading(heading + 180);

		if (leftTurns) {
			int cuts[] = {fixHeading(radial + 70), fixHeading(radial - 180),
					fixHeading(radial - 110)};

			if (between(cuts[2], cuts[0], inbound_heading)) {
				sb.append("direct");
			}
			if (between(cuts[0], cuts[1], inbound_heading)) {
				sb.append(sb.length() > 0 ? " parallel" : "parallel");
			}
			if (between(cuts[1], cuts[2], inbound_heading)) {
				sb.append(sb.length() > 0 ? " teardrop" : "teardrop");
			}
		} else {
			int cuts[] = {fixHeading(radial - 70), fixHeading(radial + 180),
					fixHeading(radial + 110)};

			if (between(cuts[0], cuts[2], inbound_heading)) {
				sb.append("direct");
			}
			if (between(cuts[2], cuts[1], inbound_heading)) {
				sb.append(sb.length() > 0 ? " teardrop" : "teardrop");
			}
			if (between(cuts[1], cuts[0], inbound_heading)) {
				sb.append(sb.length() > 0 ? " parallel" : "parallel");
			}
		}

		return sb.toString();
	}

	public String inboundCourse() {
		return headingString(heading);
	}

	/**
	 * Eight 45-degree bands centred on the compass points. The first match wins on shared
	 * boundaries, so 23 is north and 360 is north. The final branch covers what lies between 293
	 * and 338.
	 */
	protected String sector() {
		if (between(338, 23, radial)) {
			return "north";
		} else if (between(23, 68, radial)) {
			return "northeast";
		} else if (between(68, 113, radial)) {
			return "east";
		} else if (between(113, 158, radial)) {
			return "southeast";
		} else if (between(158, 203, radial)) {
			return "south";
		} else if (between(203, 248, radial)) {
			return "southwest";
		} else if (between(248, 293, radial)) {
			return "west";
		} else {
			return "northwest";
		}
	}

	/**
	 * The last line uses print, so there is no trailing newline; PendingQuestion's println
	 * supplies one.
	 */
	public String clearance() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.println("hold " + sector() + " of the XYZ VOR");
		pw.println("on the " + headingString(radial) + " radial");
		pw.println("at " + alt);

		if (leftTurns) {
			pw.println("left turns");
		}

		pw.print("expect further clearance in " + efc + " minutes");

		return sw.toString();
	}

	/**
	 * nextInt(72)*5 gives 0..355, and fixHeading turns 0 into 360, so heading and radial range
	 * 5..360. alt is 1000..9000 in thousands, and efc is 5..25 in steps of 5.
	 */
	void newHold() {
		started = System.currentTimeMillis();
		heading = fixHeading(rand.nextInt(72) * 5);
		radial = fixHeading(rand.nextInt(72) * 5);
		leftTurns = rand.nextBoolean();
		alt = (rand.nextInt(9) + 1) * 1000;
		efc = (rand.nextInt(5) + 1) * 5;
	}

	public void init() {
		JButton btn;
		final Container contentPane;
		GridBagConstraints gbc;

		contentPane = getContentPane();

		rand = new Random();
		// newHold must come first, because clearance() and the panels' painting read the hold
		// fields.
		newHold();
		hi = new HeadingIndicator(this);
		diagram = new Diagram(this);
		msg = new JTextArea(clearance());
		msg.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		idleQuiz = new IdleQuiz();
		pendingQuestion = new PendingQuestion();
		// The two switches reference each other, so one is built with null and then patched before
		// any click.
		showingDiagram = new SwitchView(hi, "Show Diagram", null);
		showingHI = new SwitchView(diagram, "Show Heading Indicator",
				showingDiagram);
		showingDiagram.setOtherListener(showingHI);

		// Layout information
		GridBagLayout gbl = new GridBagLayout();

		contentPane.setLayout(gbl);

		btn = new JButton("Show Diagram");
		btn.addActionListener(showingHI);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.weightx = 0.8;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbl.setConstraints(hi, gbc);
		contentPane.add(hi);

		// gbc is reused: gridx 0 puts the button in the first column, and weighty 0 keeps the
		// buttons from taking spare height.
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weighty = 0.0;
		gbl.setConstraints(btn, gbc);
		contentPane.add(btn);

		gbc.gridx = GridBagConstraints.RELATIVE;

		JButton show_entry;

		show_entry = new JButton("Show Entry");

		// Spare width splits 0.8 to the view panel and 0.2 to the text area.
		gbc.weightx = 0.2;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(msg, gbc);
		contentPane.add(msg);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weighty = 0.0;
		gbl.setConstraints(show_entry, gbc);
		// The entry button starts on pendingQuestion because init already made a hold.
		show_entry.addActionListener(pendingQuestion);
		contentPane.add(show_entry);
	}

	/**
	 * Calls init by hand and uses the applet as the frame's content pane; closing the window
	 * exits.
	 */
	public static void main(String args[]) {
		JFrame f = new JFrame("test");
		HoldQuiz hq = new HoldQuiz();

		hq.init();

		f.setContentPane(hq);
		f.pack();

		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});

		f.setVisible(true);
	}
}
