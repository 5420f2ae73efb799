/*
 * Modeless dialog that redraws the main 1D spectrum, with its integrals and axis, over the
 * frequency range last marked by the main view's cursors. The constructor takes clones of the main
 * global and data parameters and picks the indirect-dimension data by 3D mode. createContents
 * stores the inset's range and scales in SW_main.gp.printInsetBox[n], and its resize, move, wheel
 * and close listeners keep that entry current. Painting copies an offscreen image that is rebuilt
 * only when update_spect is set. Call open after construction; it blocks in an event loop until
 * the shell is disposed.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class InsetBox extends Dialog {

    protected Object result;
    protected Shell shell;
    private global_par gp; // current global parameters - modified for inset dialog
    private data_par q; // f2 data
    private data_par q_ind; // indirect dimension data
    /**
     * Must be a valid index into SW_main.gp.printInsetBox, since every listener writes to that
     * entry.
     */
    private int n; // box index
    /**
     * Starts true so the first paint builds the image; resize and wheel set it again, and a paint
     * clears it after one rebuild.
     */
    private boolean update_spect = true;
    public IntegInfo integrals[];
    /**
     * Each open inset has its own image and GC as its offscreen buffer. Each rebuild
     * disposes the previous one.
     */
    Image image;   // offscreen image
    GC gcImage;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public InsetBox(Shell parent, int style, int boxNumber) {
        super(parent, style);
        setText("Inset Box");

        n = boxNumber;
        try {
            // A CloneNotSupportedException is only printed; construction then goes on with the
            // field left null.
            gp = (global_par) SW_main.gp.clone();
        }
        catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        }
        try {
            q = (data_par) SW_main.q.clone();
        }
        catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        }

        try {
            // q must already be set, because q.data_mode is read here; the 3D mode is read from
            // the main SW_main.gp, not the clone.
            if (q.data_mode == SW_main.modes.MODE_3D && SW_main.gp.mode_3D == SW_main.modes_3D.XY) {
                q_ind = (data_par) SW_main.q_f2.clone();
            } else {
                q_ind = (data_par) SW_main.q_f1.clone();
            }
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        // createContents creates the shell, so it has to run before shell.open.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Dispatches pending events and sleeps when there are none, returning only once the user
        // closes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.RESIZE | SWT.MODELESS);
        shell.setSize(632, 555);
        shell.setText(getText());

        Canvas canvas = new Canvas(shell, SWT.BORDER);
        canvas.setBounds(0, 0, 616, 481);

        // Example: freq1 1000 Hz, freq2 0 Hz and dxsize 501 give 2 Hz per pixel; dxsize is still
        // the cloned main-view width until the first resize event.
        gp.freq1 = SW_main.gp.new_freq1;
        gp.freq2 = SW_main.gp.new_freq2;
        Util.check_order(gp);
        gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.dxsize -1);

        // SW_main.gp is written only through this printInsetBox[n] entry; the wheel listener keeps
        // yscale in step.
        SW_main.gp.printInsetBox[n].yscale = gp.expt_scale; // inset only
        SW_main.gp.printInsetBox[n].calc_yscale = gp.calc_scale; // inset only
        SW_main.gp.printInsetBox[n].freq1 = gp.freq1;
        SW_main.gp.printInsetBox[n].freq2 = gp.freq2;
        SW_main.gp.printInsetBox[n].freq1_indirect = gp.new_freq1_indirect;
        
        SW_main.gp.printInsetBox[n].freq1_indirect = gp.new_freq1_indirect;
        
        // The frequency range stays fixed while hzperpix follows the new width, whereas calc_sizes
        // gets the outer shell bounds rather than the client area.
        shell.addListener(SWT.Resize, new Listener() {

            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getClientArea();
                gp.dxsize = rect.width;
                gp.dysize = rect.height;

                gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.dxsize -1);

                canvas.setBounds(0, 0, gp.dxsize, gp.dysize);

                SW_main.gp.printInsetBox[n].calc_sizes(
                    shell.getBounds().x,
                    shell.getBounds().y,
                    shell.getBounds().width,
                    shell.getBounds().height); // inset only
        
                gp.new_2D_view = true;
                update_spect = true;
                canvas.redraw();
            }
        });

        // A move only records position and size, with no redraw.
        shell.addListener(SWT.Move, new Listener() {

            @Override
            public void handleEvent(Event event) {
                SW_main.gp.printInsetBox[n].calc_sizes(
                    shell.getBounds().x,
                    shell.getBounds().y,
                    shell.getBounds().width,
                    shell.getBounds().height); // inset only
        
            }
        });
        shell.addListener(SWT.Close,
            new Listener() {

                @Override
                public void handleEvent(Event e) {
                    // Only the active flag is cleared; the entry's stored range and scales keep
                    // their last values.
                    SW_main.gp.printInsetBox[n].active = false;
                }
            });

        canvas.addPaintListener(new PaintListener() {
            
            @Override
            public void paintControl(PaintEvent e) {
                // Plain repaints, such as after the window is uncovered, just copy the cached
                // image; old native image and GC are disposed before new ones replace them.
                if (update_spect) {
                    if (image != null) {
                        image.dispose();
                    }
                    if (gcImage != null) {
                        gcImage.dispose();
                    }
                    image = new Image(shell.getDisplay(), canvas.getBounds());
                    gcImage = new GC(image);
                    gcImage.setBackground(gp.back_colour);
                    gcImage.fillRectangle(0, 0, gp.dxsize, gp.dysize);
                    // Only 1D data is drawn; in any other mode the image stays the background
                    // fill.
                    if (gp.display_mode == SW_main.modes.MODE_1D) {
                        GraphUtil.draw_spect(gcImage, gp.freq1, gp.freq2, gp.expt_scale,
                            0, gp.expt_y_offset, gp.dxsize, gp.dysize, gp.data_array, 2,
                            gp.spect_colour, gp, q);
                        if (gp.show_integrals && gp.n_integrals > 0) {
                            GraphUtil.draw_integ(gcImage, gp.freq1, gp.freq2, gp.integ_scale, 120, gp, q);
                        }
                        GraphUtil.draw_axis(gcImage, gp.freq1, gp.freq2, 0, gp.axis_offset, gp.dxsize, gp, q,
                          q_ind);
                    } else if (gp.display_mode == SW_main.modes.MODE_2D) {
                        // 2D insets are not drawn
                    }
                    update_spect = false;
                }
                // Because update_spect starts true, the first paint always builds image before
                // this copy.
                e.gc.drawImage(image, 0, 0); 
            }
        });
        canvas.addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseScrolled(MouseEvent e) {
                // Each wheel event multiplies or divides by 1.1: two events up from 1.0 give 1.21,
                // one down gives about 0.909; a count of zero takes the shrink branch.
                if (e.count > 0) {
                    gp.expt_scale *= 1.1;
                } else {
                    gp.expt_scale /= 1.1;
                }
                SW_main.gp.printInsetBox[n].yscale = gp.expt_scale; // inset only
                gp.new_2D_view = true;
                update_spect = true;
                canvas.redraw();
            }
        });
    }

}
