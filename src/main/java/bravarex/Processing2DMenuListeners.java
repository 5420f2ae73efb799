/*
 * Registers the selection handlers for the 2D processing menu, all working on static state
 * inherited from SW_main: gp holds the processed matrix rows_real[F1 row][F2 point] and its
 * imaginary companions, q and q_f1 hold the F2 and F1 sizes and stored parameters, and p and p_f1
 * hold the current user settings. Most processing handlers follow the same sequence: check that
 * rows_real exists, show the wait cursor, change gp's arrays, save when gp.auto_save is set,
 * update the status labels, restore the arrow cursor, set gp.new_2D_view and update_spect, and
 * redraw the canvas. The menu items must already exist when addProcessingMenuListeners runs,
 * because each one is dereferenced while listeners are attached. The data fields are read only
 * when an item is chosen.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class Processing2DMenuListeners extends SW_main
{
   /**
    * Called once to attach every listener. Calling it again would attach a second copy of each
    * handler, so one menu click would run its processing twice.
    */
   public static void addProcessingMenuListeners()
   {
      symmetrizeMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // A null rows_real means no 2D matrix has been processed yet. Every step below indexes
            // into it.
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
            // Symmetrization needs a square matrix, so the F1 row count must equal the F2 point
            // count. For example, 1024 F2 points against 512 F1 rows stops here with both sizes in
            // the message.
            if (q.SI != q_f1.SI)
            {
               Util.show_and_log(String.format(
                     " F1 size %d does not equal F2 size %d, Symmitrization aborted", q_f1.SI, q.SI));
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Symmetrizing 2D Data");
            Proc_2D.sym_2D(0,gp,q_f1);
            // The matrix values have just changed, so the scale factors are recomputed from the
            // new data before anything is displayed.
            Util_2D.calc_scale_factors_2D(gp, q, q_f1);
            // The first argument of load_display_2D_direct is the row index, as the baseline loops
            // below use it. Resetting block_2D to 0 reloads the first row into the display buffer
            // from the changed matrix.
            gp.block_2D = 0;
            Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
            if(gp.auto_save)
            {
               // The save runs after the scale factors are recomputed, so the written file matches
               // the data on screen.
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
            statusStripLabel2.setText("2D Symmetrization Complete");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            // Both flags are set before canvas.redraw(), so they are already in place when the
            // repaint runs.
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      smoothMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Smoothing 2D Data");
            // The smoothing handler follows the same sequence as symmetrization. The only
            // differences are that it needs no size check and that it passes q as well as q_f1.
            Proc_2D.smooth_2D(gp,q,q_f1);
            Util_2D.calc_scale_factors_2D(gp, q, q_f1);
            gp.block_2D = 0;
            Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
            if(gp.auto_save)
            {
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
            statusStripLabel2.setText("2D Smooth Complete");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      /*
       * process all the Whittaker baseline correction
       */
      baselineCorrectF2MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Performing Whittiker baseline correction in F2");
            // For each of the q_f1.SI rows, the row is loaded into gp.data_array and
            // gp.i_data_array, corrected in place with the current p settings, and written back.
            // Without the store_row_direct call, the correction would stay in the scratch buffers
            // and be lost when the next row is loaded.
            for(int ii = 0;ii < q_f1.SI;ii++)
            {
               /*
                * get the data
                */
               Util_2D.load_display_2D_direct(ii, gp, p, q);
               BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, 
                  q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
               /* store stuff back in  buffer */
               Util_2D.store_row_direct(ii, gp, p, q);
            }
            // The parameters actually used are copied into q before the save, so the saved
            // processing record describes this correction.
            q.baseline_filter = p.baseline_filter;
            q.baseline_thresh = p.baseline_thresh;
            q.baseline_lambda = p.baseline_lambda;
            /* now write out to disk */
            if(gp.auto_save)
            {         
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
            statusStripLabel2.setText("Whittaker F2 baseline correction complete");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }  
      });
      
      /*
       * process all the Whittaker baseline correction in F1
       */
      baselineCorrectF1MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
            /*
             * complain and skip if magnitude mode data
             */
            if (p_f1.MC2 == det_modes_IND.QF && gp.dimensions_processed == 2)
            {
               Util.show_and_log("command cannot be used on magnitude mode data");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Performing Whittiker baseline correction in F1");
            
            // F1 runs down the first index of rows_real, so each F2 column is gathered into these
            // q_f1.SI-long scratch arrays. The same arrays are reused for every column.
            double array[] = new double[q_f1.SI];  /* temp double array */
            double i_array[] = new double[q_f1.SI]; /* temp double array */
            // There is one pass per F2 point: gather column ii, correct it with the p_f1 settings,
            // then scatter it back as floats.
            for(int ii = 0;ii < q.SI;ii++)
            {
               for(int jj = 0;jj < q_f1.SI;jj++)
               {
                  // irows_real may have been cleared by the clear-imaginary item; zeros are used
                  // for the imaginary part then.
                  array[jj] = gp.rows_real[jj][ii];
                  i_array[jj] = (gp.irows_real != null) ? gp.irows_real[jj][ii] : 0.0;
               }
               /* we need to reuse the F1 params */
               BaseLine.whittaker_bl(array, i_array,
                  q_f1.SI, p_f1.baseline_filter, p_f1.baseline_thresh, p_f1.baseline_lambda);
               for(int jj = 0;jj < q_f1.SI;jj++)
               {
                  gp.rows_real[jj][ii] = (float)array[jj];
                  // The imaginary column is written back only when its buffer exists. Otherwise
                  // the zeros fed in above are discarded.
                  if (gp.irows_real != null)
                  {
                     gp.irows_real[jj][ii] = (float)i_array[jj];
                  }
               }
            }
            /*
             * store the baseline parameters
             */
            q_f1.baseline_filter = p_f1.baseline_filter;
            // These copies go into q_f1, not q, because the correction ran along F1.
            q_f1.baseline_thresh = p_f1.baseline_thresh;
            q_f1.baseline_lambda = p_f1.baseline_lambda;
            if(gp.auto_save)
            {
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
             statusStripLabel2.setText("Whittaker F1 baseline correction complete");
             statusStripLabel1.setText("Ready");
             shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
             gp.new_2D_view = true;
             update_spect = true;
             canvas.redraw();
         }
      });
      
      /*
       * Perform drift correction
       */
      driftCorrectF2MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
           shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
           statusStripLabel1.setText("Performing drift correction correction in F2");
           // This uses the same load, correct and store row pattern as the F2 baseline handler.
           // Only gp.data_array is passed to drift_corr.
           for(int ii = 0;ii < q_f1.SI;ii++)
           {
               /* get the data */
               Util_2D.load_display_2D_direct(ii, gp, p, q);
               BaseLine.drift_corr(gp.data_array, q.SI);
               /* store stuff back in buffer */
               Util_2D.store_row_direct(ii, gp, p, q);
            }
            // Here the status labels are updated before the save, which is the reverse of the
            // other handlers. The save still runs after every row has been stored.
            statusStripLabel2.setText("drift correction (F2) finished");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            /* now write out to disk */
            if(gp.auto_save)
            {
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
       
      driftCorrectF1MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 2D data");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Performing drift correction correction in F1");
            /* process all the drift correction */
            for(int ii = 0;ii < q.SI;ii++)
            {
               /* correct column ii across all F1 rows */
               BaseLine.drift_corr(gp.rows_real, ii, q_f1.SI);
            }
            if(gp.auto_save)
            {
               FileUtil.saveProc2D(false, gp, q, q_f1);
            }
            statusStripLabel2.setText("drift correction (F1) finished");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      calculateF2ProjectionMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The projection is calculated first and then written as a .dx file named by appending
            // to q.data_folder. The name is joined by plain concatenation, so data_folder needs
            // its trailing separator for the file to land inside that folder.
            Util_2D.calc_F2_projection(gp, q, q_f1);
            String fname = q.data_folder + "f2_proj.dx";
            DX_Util.write_jdx_f2_proj(fname, gp, q);
            update_spect = true;
            canvas.redraw();
         }
      });
      
      calculateF1ProjectionMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The F1 writer also receives q_f1, which it needs for the F1 axis. The F2 writer gets
            // only q.
            Util_2D.calc_F1_projection(gp, q, q_f1);
            String fname = q.data_folder + "f1_proj.dx";
            DX_Util.write_jdx_f1_proj(fname, gp, q, q_f1);
            update_spect = true;
            canvas.redraw();
        }
      });
      
      calculateF2SumMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The sum is written with the same writer as the F2 projection, under the f2_sum.dx
            // name.
            Util_2D.calc_F2_sum(gp, q, q_f1);
            String fname = q.data_folder + "f2_sum.dx";
            DX_Util.write_jdx_f2_proj(fname, gp, q);
            update_spect = true;
           canvas.redraw();
         }
      });
      
      calculateF1SumMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The F1 sum uses the F1 projection writer, with the f1_sum.dx name.
            Util_2D.calc_F1_sum(gp, q, q_f1);
            String fname = q.data_folder + "f1_sum.dx";
            DX_Util.write_jdx_f1_proj(fname, gp, q, q_f1);
            update_spect = true;
            canvas.redraw();
        }
      });
      
      clearImagMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            /*
             * get rid of the imag data, save a little memory
             */
            gp.rows_imag = null;
            gp.irows_real = null;
            gp.irows_imag = null;
            // System.gc() is only a request to the JVM to collect the dropped arrays.
            System.gc();
       
         }
      });
      
      hilbertTransformF2MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
             /*
             * set up all the memory
             */
            Util.alloc_proc_buffer(2*q.SI, gp);
            // Only missing buffers are created, and Java fills them with zeros. Existing buffers
            // are kept and overwritten by the transform. All of them use the same [q_f1.SI][q.SI]
            // shape as rows_real.
            if(gp.rows_imag == null)
            {
               gp.rows_imag = new float[q_f1.SI][q.SI];
            }
            if(gp.irows_real == null)
            {
               gp.irows_real = new float[q_f1.SI][q.SI];
            }
            if(gp.irows_imag == null)
            {
               gp.irows_imag = new float[q_f1.SI][q.SI];
            }
            // Each of the q_f1.SI rows is transformed along F2, with q supplying the F2
            // parameters.
            for(int ii=0;ii < q_f1.SI;ii++)
            {
               Proc_2D.do_ht_2D_dir(ii, gp, q);
            } 
         }
      });
      
      hilbertTransformF1MenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            /*
             * set up all the memory
             */
            Util.alloc_proc_buffer(2*q_f1.SI, gp);
            if(gp.rows_imag == null)
            {
               gp.rows_imag = new float[q_f1.SI][q.SI];
            }
            if(gp.irows_real == null)
            {
               gp.irows_real = new float[q_f1.SI][q.SI];
            }
            if(gp.irows_imag == null)
            {
               gp.irows_imag = new float[q_f1.SI][q.SI];
            }
            // There is one transform per F2 point, meaning one F1 column each, using the q_f1
            // parameters.
            for(int ii=0;ii < q.SI;ii++)
            {
               Proc_2D.do_ht_2D_ind(ii, gp, q_f1);
            }   
         }
      });
      
      tiltJResolvedMenuItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            int shift = 0;
            float[] temp_array = new float[q.SI];
            // The ratio converts an offset counted in F1 points into F2 points. With 2 Hz per F1
            // point and 4 Hz per F2 point, for example, the ratio is 0.5.
            double ratio = q_f1.hzperpt / q.hzperpt;
            // show the busy cursor
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            for(int ii = 0;ii < q_f1.SI;ii++)
            {
               for(int jj = 0;jj < q.SI;jj++)
               {
                  // The row is copied out and zeroed, so the points that the shift pulls in past
                  // either edge stay at zero.
                  temp_array[jj] = gp.rows_real[ii][jj];
                  gp.rows_real[ii][jj] = 0.0f;
               }
               /* now move the data */
               for(int jj = 0;jj < q.SI;jj++)
               {
                  // The shift depends only on the F1 row, not on jj; the row at the F1 midpoint
                  // stays put and rows further away move proportionally. With ratio 0.5 and
                  // q_f1.SI 128, row 0 (the highest F1 frequency) shifts by round(0.5 * 64) = +32 points.
                  shift = (int) Math.round(ratio * (q_f1.SI / 2 - ii));
                  // Destination jj takes source jj - shift, which moves the row toward higher
                  // indices when shift is positive. With shift 32 and q.SI 1024, indices 0 to 31
                  // stay zero, index 32 receives the old index 0, and old points 992 to 1023 are
                  // dropped. Note that q_f1.SI / 2 is integer division, so 127 rows give a
                  // midpoint of 63.
                  if((jj - shift) >= 0 && (jj - shift) < q.SI)
                  {
                     gp.rows_real[ii][jj] = temp_array[jj - shift];
                  }
               }
            }
            // Only rows_real is tilted, and the handler has no auto-save step.
            statusStripLabel2.setText("Tilt complete");
            statusStripLabel1.setText("Ready");
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoCDCl3.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // Each reference item derives the F1 frequency q_f1.SF from the F2 frequency q.SF by a
            // fixed factor. For example, q.SF 400 gives q_f1.SF 100.5800752. SF has to be set
            // before auto_ref_ind runs, because auto_ref_ind is passed the updated q_f1.
            q_f1.SF = q.SF * 0.251450188;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoD2O_TSP.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // This is the same derivation with a different fixed factor. It is followed by
            // automatic F1 referencing.
            q_f1.SF = q.SF * 0.25144953;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoD2O_DSS.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // This item uses the same factor as the TSP item above.
            q_f1.SF = q.SF * 0.25144953;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoAcetone.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The derivation pattern is the same as in the other reference items; only the factor
            // differs.
            q_f1.SF = q.SF * 0.2514499771;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoDMSO.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // The factor differs, but the step order is the same: set SF first, then reference.
            q_f1.SF = q.SF * 0.2514503388;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_13CtoBenzene.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // This item uses the same factor as the CDCl3 item.
            q_f1.SF = q.SF * 0.251450188;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_15N_D2O.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // This factor is much smaller than the 13C ones, so q_f1.SF comes out at about a tenth
            // of q.SF.
            q_f1.SF = q.SF * 0.101329118;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
      
      referenceF1_Homonuclear.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // For homonuclear data the factor is 1, so F1 simply takes the F2 frequency.
            q_f1.SF = q.SF;
            Util_2D.auto_ref_ind(gp, p_f1, q_f1);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
   }
}
