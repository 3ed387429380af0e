/*
 * Panel that paints a task timeline: a vertical axis, a pair of bars per task and a horizontal
 * time axis labelled with the total time. Every paint rereads a fixed log file line by line; each
 * line except the last describes one task, and the second field of the last line is the total time
 * that scales the x axis. drawTasks sets the total field that drawXAxe then reads, so the call
 * order in paintComponent matters. Each task gets its own hue and a row counted up from the bottom
 * axis.
 */
package fr.callalin.i3s.moteur2.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class DrawingArea extends JPanel {

    private final int FONT_SIZE = 8;
    private final int MIN_SHOWINTERVAL = 10;
    protected final int wMargin = 20, hMargin = 20;
    /**
     * Total time from the last log line; set during paint by drawTasks and left at its previous
     * value when the log is empty or unreadable.
     */
    private float total;

    public DrawingArea() {
        initComponents();
    }

    @Override
    protected void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        Graphics2D g = (Graphics2D) gr;
        drawYAxe(g, Color.RED, getHeight(), "Tasks");
        // Must run before drawXAxe, because it updates total, which the axis scale and label use.
        drawTasks(g);
        drawXAxe(g, Color.RED, total, new DecimalFormat("0.0#").format(total) + "s");
    }

    private void drawXAxe(Graphics2D g2d, Color axeColor, float maxX, String legend) {
        Point2D.Double origine, maxXPoint;
        Line2D.Double line, grad;
        int panelWidth = this.getWidth(), panelHeight = this.getHeight();
        origine = new Point2D.Double(wMargin, panelHeight - hMargin);
        maxXPoint = new Point2D.Double(panelWidth - wMargin, panelHeight - hMargin);
        // Pixels per time unit. Example: width 440 minus two 20 px margins leaves 400 px; total 20
        // gives 20 px per unit.
        double xInterval = (double) (panelWidth - 2 * wMargin) / maxX;
        g2d.setColor(axeColor);
        line = new Line2D.Double(origine, maxXPoint);
        g2d.draw(line);
        // Ticks mark each whole time unit only when units are more than 10 px apart; otherwise a
        // tick goes every 50 px whatever the time. With 400 px and total 20, ticks fall at units 0
        // to 20; with total 100 (4 px per unit), at 0, 50, ..., 400 px.
        if (xInterval > MIN_SHOWINTERVAL) {
            for (int i = 0; i <= maxX; i++) {
                grad = new Line2D.Double(origine.x + i * xInterval, origine.y - 2, origine.x + i * xInterval, origine.y + 2);
                g2d.draw(grad);
            }
        } else {
            for (int i = 0; i * 50 <= panelWidth - 2 * wMargin; i++) {
                grad = new Line2D.Double(origine.x + i * 50, origine.y - 2, origine.x + i * 50, origine.y + 2);
                g2d.draw(grad);
            }
        }
        g2d.setColor(Color.black);
        g2d.setFont(new Font("Helvetica", Font.PLAIN, 10));
        // The legend sits 50 px left of the axis end and 15 px below it.
        g2d.drawString(legend, (int) maxXPoint.x - 50, (int) origine.y + 15);
    }

    private void drawYAxe(Graphics2D g2d, Color axeColor, int maxY, String legend) {
        Point2D.Double origine, maxYPoint;
        Line2D.Double line;
        int panelHeight = this.getHeight();
        origine = new Point2D.Double(wMargin, panelHeight - hMargin);
        maxYPoint = new Point2D.Double(wMargin, hMargin);
        g2d.setColor(axeColor);
        line = new Line2D.Double(origine, maxYPoint);
        g2d.draw(line);
        g2d.setColor(Color.black);
        g2d.setFont(new Font("Helvetica", Font.PLAIN, 10));
        // The legend is drawn just above the top end of the axis.
        g2d.drawString(legend, (int) maxYPoint.x - 15, (int) maxYPoint.y - 5);
    }

    private void drawTasks(Graphics2D g2d) {
        LinkedList<String> tasks = new LinkedList<String>();
        String filepath = "/tmp/tasksflow.log";
        try {
            String line;
            // The file is reopened on every repaint, so the chart follows the log's current
            // content.
            BufferedReader br = new BufferedReader(new FileReader(filepath));
            while ((line = br.readLine()) != null) {
                tasks.add(line);
            }
            br.close();
        } catch (IOException ex) {
            // A read failure is logged, and any lines read before it are still drawn.
            Logger.getLogger(DrawingArea.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (tasks.isEmpty()) {
            return;
        }
        // the last line carries the total time in its second field
        String tmp = tasks.removeLast();
        // Splits on single whitespace characters, so index 1 is the second token only when tokens
        // are separated by one character.
        String[] words = tmp.split("\\s");
        total = Float.parseFloat(words[1]);
        int nbTasks = tasks.size();
        int panelWidth = this.getWidth(), panelHeight = this.getHeight();
        Point origine = new Point(wMargin, panelHeight - hMargin);
        double xInterval = (double) (panelWidth - 2 * wMargin) / total;
        // Each task gets an equal share of the plotting height.
        double yInterval = (double) (panelHeight - 2 * hMargin) / nbTasks;
        Color[] colors = getColors(nbTasks);
        for (int i = 0; i < nbTasks; i++) {
            // fields: submission time, begin time, end time
            words = tasks.get(i).split("\\s");
            Color taskColor = colors[i];
            g2d.setColor(taskColor);
            float submissionTime = Float.parseFloat(words[1]), beginTime = Float.parseFloat(words[2]);
            float waitingTime = beginTime - submissionTime;
            float solveTime = Float.parseFloat(words[3]) - beginTime;
            // Task i's bar top sits i+1 rows above the axis, so the first task is lowest. Example:
            // height 300 leaves 260 px, 13 tasks give 20 px rows, and task 0's top is at y = 280 -
            // 20 = 260.
            Point2D.Double pSubmission = new Point2D.Double(origine.x + (xInterval * submissionTime), origine.y - (i + 1) * yInterval);
            Point2D.Double p = new Point2D.Double(origine.x + (xInterval * beginTime), origine.y - (i + 1) * yInterval);
            // Bars are 90% of a row tall, leaving a gap between rows.
            Rectangle2D.Double visualWaiting = new Rectangle2D.Double(pSubmission.x, pSubmission.y,
                    waitingTime * xInterval, yInterval * 0.9);
            Rectangle2D.Double visualTask = new Rectangle2D.Double(p.x, p.y,
                    solveTime * xInterval, yInterval * 0.9);
            // The waiting span (submission to begin) is drawn lighter and the solving span (begin
            // to end) darker, in the same hue.
            g2d.setColor(taskColor.brighter());
            g2d.draw(visualWaiting);
            g2d.fill(visualWaiting);
            g2d.setColor(taskColor.darker());
            g2d.draw(visualTask);
            g2d.fill(visualTask);
        }
    }

    private Color[] getColors(int nb) {
        Color color;
        float h;
        Color[] colors = new Color[nb];
        for (int i = 0; i < nb; i++) {
            // Hues are spread evenly around the colour wheel; for 4 tasks they are 0, 0.25, 0.5
            // and 0.75.
            h = (float) i / (float) nb;
            color = Color.getHSBColor(h, 0.9f, 0.9f);
            colors[i] = color;
        }
        return (colors);

    }

    private void initComponents() {
        setBackground(new Color(255, 255, 255));
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 397, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 263, Short.MAX_VALUE));
    }
}
