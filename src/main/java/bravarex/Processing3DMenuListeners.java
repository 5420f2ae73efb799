package bravarex;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Listeners of Processing > 3D and of Processing > Auto Reference Current Indirect.
 *
 * The cube is Proc_3D.XYZ [x][y][z]: x is the direct dimension (p, q), y is (p_f2, q_f2) and z
 * is (p_f1, q_f1). An XY plane is x by y at one z increment and is processed as a 2D data set with
 * (p_f2, q_f2) as its indirect dimension; there are q_f1.TD of them. An XZ plane is x by z at one
 * y increment, with (p_f1, q_f1) as indirect; there are q_f2.TD of them. Processed planes are kept
 * on disk under data_folder/SW_3D (gp.dimensions_processed == 2); the third transform (Z of XY,
 * Y of XZ) builds the whole cube in memory (gp.dimensions_processed == 3).
 *
 * The "current indirect" dimension follows gp.mode_3D: XY -> (p_f2, q_f2), XZ -> (p_f1, q_f1),
 * as in PhaseDialog and MouseHandler.
 */
public class Processing3DMenuListeners extends SW_main
{
   public static void addProcessingMenuListeners()
   {
      processingMenu.addMenuListener(new MenuAdapter()
      {
         // The 1D/2D listener registered before this one leaves the 3D items alone.
         public void menuShown(MenuEvent e)
         {
            // These items are enabled only for 3D data. Otherwise they stay disabled.
            proc3D_MenuItem.setEnabled(q.data_mode == modes.MODE_3D);
            autoReferenceCurrentIndirect.setEnabled(q.data_mode == modes.MODE_3D);
         }
      });

      processFirstXY_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processFirstPlane(modes_3D.XY);
         }
      });

      processXY_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processPlanes(modes_3D.XY);
         }
      });

      processZofXY_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processCube(modes_3D.XY);
         }
      });

      processFirstXZ_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processFirstPlane(modes_3D.XZ);
         }
      });

      processXZ_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processPlanes(modes_3D.XZ);
         }
      });

      processYofXZ_Item.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            processCube(modes_3D.XZ);
         }
      });

      /*
       * Whittaker baseline correction of the direct dimension, on every plane on disk or on the
       * cube
       */
      bcPlanesDirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // At least one set of planes must have been processed, and a plane must be in memory.
            if (gp.dimensions_processed < 2 || gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 3D planes");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Performing Whittaker baseline correction of the direct dimension");
            // After the third transform the correction runs on the cube in memory. Before it, the
            // correction runs plane by plane on disk.
            if (gp.dimensions_processed == 3)
            {
               // every x row of the cube, at each y and z
               double array[] = new double[q.SI];
               // The zeros in i_array are handed to whittaker_bl for every row.
               double i_array[] = new double[q.SI];   /* no imaginaries in the cube */
               for (int k = 0; k < q_f1.SI; k++)
               {
                  for (int jj = 0; jj < q_f2.SI; jj++)
                  {
                     for (int ii = 0; ii < q.SI; ii++)
                     {
                        // x is the outermost index of the cube, so each x row is gathered into a
                        // contiguous array and scattered back afterwards.
                        array[ii] = Proc_3D.XYZ[ii][jj][k];
                     }
                     BaseLine.whittaker_bl(array, i_array,
                        q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
                     for (int ii = 0; ii < q.SI; ii++)
                     {
                        // The cube holds floats, so the corrected doubles are narrowed again.
                        Proc_3D.XYZ[ii][jj][k] = (float) array[ii];
                     }
                  }
               }
            }
            else
            {
               // A plane has q_ind.SI rows, each q.SI points long.
               final data_par q_ind = q_ind(gp.mode_3D);
               if (!eachPlaneOnDisk(new Runnable()
               {
                  public void run()
                  {
                     // same row cycle as the 2D F2 correction
                     for (int ii = 0; ii < q_ind.SI; ii++)
                     {
                        // Each row goes through gp.data_array and is stored back into the plane
                        // before the plane is saved.
                        Util_2D.load_display_2D_direct(ii, gp, p, q);
                        BaseLine.whittaker_bl(gp.data_array, gp.i_data_array,
                           q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
                        Util_2D.store_row_direct(ii, gp, p, q);
                     }
                  }
               }))
               {
                  done("Baseline correction stopped");
                  return;
               }
            }
            // The parameters are recorded in q only when every plane succeeded. If the job stops,
            // the planes already saved keep the correction while q keeps its earlier values.
            q.baseline_filter = p.baseline_filter;
            q.baseline_thresh = p.baseline_thresh;
            q.baseline_lambda = p.baseline_lambda;
            showCurrentPlane();
            done("Direct baseline corrected");
         }
      });

      /*
       * Whittaker baseline correction of the current indirect dimension
       */
      bcPlanesIndirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.dimensions_processed < 2 || gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 3D planes");
               return;
            }
            final data_par p_ind = p_ind(gp.mode_3D);
            final data_par q_ind = q_ind(gp.mode_3D);
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Performing Whittaker baseline correction of the indirect dimension");
            if (gp.dimensions_processed == 3)
            {
               double array[] = new double[q_ind.SI];
               double i_array[] = new double[q_ind.SI];   /* no imaginaries in the cube */
               // XY: y columns at each x and z;  XZ: z columns at each x and y
               int n_other = (gp.mode_3D == modes_3D.XY) ? q_f1.SI : q_f2.SI;
               for (int ii = 0; ii < q.SI; ii++)
               {
                  for (int k = 0; k < n_other; k++)
                  {
                     for (int jj = 0; jj < q_ind.SI; jj++)
                     {
                        // In XY mode the indirect index is y, the second index. In XZ mode it is
                        // z, the third.
                        array[jj] = (gp.mode_3D == modes_3D.XY) ? Proc_3D.XYZ[ii][jj][k] : Proc_3D.XYZ[ii][k][jj];
                     }
                     BaseLine.whittaker_bl(array, i_array,
                        q_ind.SI, p_ind.baseline_filter, p_ind.baseline_thresh, p_ind.baseline_lambda);
                     for (int jj = 0; jj < q_ind.SI; jj++)
                     {
                        if (gp.mode_3D == modes_3D.XY)
                        {
                           Proc_3D.XYZ[ii][jj][k] = (float) array[jj];
                        }
                        else
                        {
                           Proc_3D.XYZ[ii][k][jj] = (float) array[jj];
                        }
                     }
                  }
               }
            }
            else
            {
               if (!eachPlaneOnDisk(new Runnable()
               {
                  public void run()
                  {
                     // same column cycle as the 2D F1 correction
                     double array[] = new double[q_ind.SI];
                     double i_array[] = new double[q_ind.SI];
                     for (int ii = 0; ii < q.SI; ii++)
                     {
                        for (int jj = 0; jj < q_ind.SI; jj++)
                        {
                           // Column ii of the plane is gathered across its q_ind.SI rows.
                           array[jj] = gp.rows_real[jj][ii];
                           // Planes on disk still hold imaginaries, so the imaginary column is
                           // corrected alongside the real one.
                           i_array[jj] = gp.irows_real[jj][ii];
                        }
                        BaseLine.whittaker_bl(array, i_array,
                           q_ind.SI, p_ind.baseline_filter, p_ind.baseline_thresh, p_ind.baseline_lambda);
                        for (int jj = 0; jj < q_ind.SI; jj++)
                        {
                           gp.rows_real[jj][ii] = (float) array[jj];
                           gp.irows_real[jj][ii] = (float) i_array[jj];
                        }
                     }
                  }
               }))
               {
                  done("Baseline correction stopped");
                  return;
               }
            }
            // As in the direct case, the parameters are recorded only after success.
            q_ind.baseline_filter = p_ind.baseline_filter;
            q_ind.baseline_thresh = p_ind.baseline_thresh;
            q_ind.baseline_lambda = p_ind.baseline_lambda;
            showCurrentPlane();
            done("Indirect baseline corrected");
         }
      });

      /*
       * Phase every plane on disk with p.PHC0 / p.PHC1 as given (as "Apply Ph F2" does in 2D)
       */
      phasePlanesDirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (!planesOnDisk())
            {
               return;
            }
            final data_par q_ind = q_ind(gp.mode_3D);
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Phasing the direct dimension of all planes");
            if (!eachPlaneOnDisk(new Runnable()
            {
               public void run()
               {
                  Proc_2D.phase_rows(gp, p, q, q_ind);
               }
            }))
            {
               done("Phasing stopped");
               return;
            }
            showCurrentPlane();
            done("Direct phasing complete");
         }
      });

      /*
       * Phase every plane on disk in the current indirect dimension with its PHC0 / PHC1
       */
      phasePlanesIndirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (!planesOnDisk())
            {
               return;
            }
            final data_par p_ind = p_ind(gp.mode_3D);
            final data_par q_ind = q_ind(gp.mode_3D);
            // The job is refused when the indirect dimension is QF.
            if (p_ind.MC2 == det_modes_IND.QF)
            {
               Util.show_and_log("Can't phase magnitude mode data!");
               return;
            }
            shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
            statusStripLabel1.setText("Phasing the indirect dimension of all planes");
            if (!eachPlaneOnDisk(new Runnable()
            {
               public void run()
               {
                  Proc_2D.phase_columns(gp, q, p_ind, q_ind);
               }
            }))
            {
               done("Phasing stopped");
               return;
            }
            showCurrentPlane();
            done("Indirect phasing complete");
         }
      });

      /*
       * Regenerate the imaginary parts of the displayed plane
       */
      hilbertTransformDirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 3D planes");
               return;
            }
            data_par q_ind = q_ind(gp.mode_3D);
            // The buffer is sized from the length of the dimension being transformed: q.SI here,
            // q_ind.SI for the indirect transform.
            Util.alloc_proc_buffer(2 * q.SI, gp);
            // The transform writes into all four quadrants, so any missing ones are created first.
            allocImaginaries(q_ind);
            // One transform is made per row of the plane. The indirect transform below makes one
            // per column.
            for (int ii = 0; ii < q_ind.SI; ii++)
            {
               Proc_2D.do_ht_2D_dir(ii, gp, q);
            }
            Util.free_proc_buffer(gp);
            done("Direct HT complete");
         }
      });

      hilbertTransformIndirectItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.rows_real == null)
            {
               Util.show_and_log("There are no processed 3D planes");
               return;
            }
            data_par q_ind = q_ind(gp.mode_3D);
            Util.alloc_proc_buffer(2 * q_ind.SI, gp);
            allocImaginaries(q_ind);
            for (int ii = 0; ii < q.SI; ii++)
            {
               Proc_2D.do_ht_2D_ind(ii, gp, q_ind);
            }
            Util.free_proc_buffer(gp);
            done("Indirect HT complete");
         }
      });

      freeImaginariesItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            /*
             * the cube holds real data only: what is freed is the imaginary part of the displayed
             * plane and the imaginary column of the last transform
             */
            Util_2D.free_rows(false, true, true, true, gp);
            // This is the imaginary column that processCube allocated.
            Proc_3D.temp_i = null;
            System.gc();
            statusStripLabel2.setText("Imaginary data freed");
         }
      });

      /*
       * After the third transform only the real XY / XZ planes are needed (to redo it)
       */
      freeImaginariesOnDiskItem.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            if (gp.dimensions_processed != 3)
            {
               Util.show_and_log("The imaginary planes are still needed: process Z of XY or Y of XZ first");
               return;
            }
            // Planes of both kinds are deleted whatever gp.mode_3D is. For example, q_f1.TD = 64
            // can remove up to 192 XYt files. The real (rr) files are kept.
            int n = deleteImaginaryPlanes("XYt", q_f1.TD) + deleteImaginaryPlanes("XZt", q_f2.TD);
            statusStripLabel2.setText(String.format("%d imag. planes removed", n));
         }
      });

      referenceIndirect15N.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            data_par q_ind = q_ind(gp.mode_3D);
            // q_ind.SF is set before auto_ref_ind is called with q_ind. For example, q.SF = 600
            // gives 60.7975.
            q_ind.SF = q.SF * 0.101329118;
            Util_2D.auto_ref_ind(gp, p_ind(gp.mode_3D), q_ind);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });

      referenceIndirect13C.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            data_par q_ind = q_ind(gp.mode_3D);
            // For example, q.SF = 600 gives 150.8697.
            q_ind.SF = q.SF * 0.25144953;
            Util_2D.auto_ref_ind(gp, p_ind(gp.mode_3D), q_ind);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });

      referenceIndirectHomonuclear.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            data_par q_ind = q_ind(gp.mode_3D);
            // For a homonuclear experiment the indirect frequency equals the direct one.
            q_ind.SF = q.SF;
            Util_2D.auto_ref_ind(gp, p_ind(gp.mode_3D), q_ind);
            gp.new_2D_view = true;
            update_spect = true;
            canvas.redraw();
         }
      });
   }

   /** processing parameters of the indirect dimension of a plane: XY -> F2, XZ -> F1 */
   static data_par p_ind(modes_3D mode)
   {
      return (mode == modes_3D.XY) ? p_f2 : p_f1;
   }

   /** processed parameters of the indirect dimension of a plane: XY -> F2, XZ -> F1 */
   static data_par q_ind(modes_3D mode)
   {
      return (mode == modes_3D.XY) ? q_f2 : q_f1;
   }

   /** number of planes: one per increment of the third dimension (XY: F1, XZ: F2) */
   static int planeCount(modes_3D mode)
   {
      return (mode == modes_3D.XY) ? q_f1.TD : q_f2.TD;
   }

   /**
    * Reads raw plane number plane (XY or XZ) from gp.ser_buffer into gp.ser, one FID per row.
    * Bruker: AQSEQ 0 ("321", F2 increments fastest) or 1 ("312"); VNMR: array "phase,phase2" (1)
    * or "phase2,phase" (2). Returns the reader's count, negative or 0 on failure.
    */
   static int readPlane(modes_3D mode, int plane)
   {
      // One row per indirect increment, each q.TD points long, replacing any earlier gp.ser.
      gp.ser = new double[q_ind(mode).TD][q.TD];
      int n;
      if (q.data_type == data_types.BRUKER)
      {
         if (mode == modes_3D.XY)
         {
            // AQORDER 0 uses the "321" readers. Any other value uses the default order.
            n = (q.AQORDER == 0) ? FileUtilBruker3D.getSerXY_321(plane, gp, q, q_f1, q_f2)
                                 : FileUtilBruker3D.getSerXY(plane, gp, q, q_f1, q_f2);
         }
         else
         {
            n = (q.AQORDER == 0) ? FileUtilBruker3D.getSerXZ_321(plane, gp, q, q_f1, q_f2)
                                 : FileUtilBruker3D.getSerXZ(plane, gp, q, q_f1, q_f2);
         }
      }
      else
      {
         if (mode == modes_3D.XY)
         {
            // varian_array 2 selects the "phase2,phase" readers. Any other value is read as order
            // 1.
            n = (q.varian_array == 2) ? FileUtilVarian3D.get_varian_ser_3D_XY_order_2(plane, gp, q, q_f1, q_f2)
                                      : FileUtilVarian3D.get_varian_ser_3D_XY_order_1(plane, gp, q, q_f1, q_f2);
         }
         else
         {
            n = (q.varian_array == 2) ? FileUtilVarian3D.get_varian_ser_3D_XZ_order_2(plane, gp, q, q_f1, q_f2)
                                      : FileUtilVarian3D.get_varian_ser_3D_XZ_order_1(plane, gp, q, q_f1, q_f2);
         }
      }
      // Only plane 0 sets raw_max, so every later plane is processed with that value.
      if (plane == 0)
      {
         gp.raw_max = Util_2D.max_ser(gp, q, q_ind(mode));   /* LP tolerance */
      }
      return n;
   }

   /**
    * 3D raw data that FileUtil3D can handle, with the whole ser file in gp.ser_buffer
    */
   static boolean rawData()
   {
      if (q.data_mode != modes.MODE_3D
            || (q.data_type != data_types.BRUKER && q.data_type != data_types.VNMR))
      {
         Util.show_and_log("There are no 3D Bruker or VNMR data");
         return false;
      }
      // The whole ser file is read once and kept across calls. On failure it is reset to null so
      // the next call tries again.
      if (gp.ser_buffer == null)
      {
         int n = (q.data_type == data_types.BRUKER) ? FileUtilBruker3D.getSerBuffer(q.data_path, gp)
                                                    : FileUtilVarian3D.getSerBuffer(q.data_path, gp);
         if (n <= 0)
         {
            gp.ser_buffer = null;
            return false;
         }
      }
      return true;
   }

   /** read and 2D process one raw plane; the result is in gp.rows_* */
   static boolean processPlane(modes_3D mode, int plane)
   {
      if (readPlane(mode, plane) <= 0)
      {
         return false;
      }
      // Because of &&, columns are processed only when the rows succeed.
      return Proc_2D.proc_rows(gp, p, q, p_ind(mode), q_ind(mode))
            && Proc_2D.proc_columns(gp, p, q, p_ind(mode), q_ind(mode));
   }

   static void processFirstPlane(modes_3D mode)
   {
      if (!rawData())
      {
         return;
      }
      shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
      statusStripLabel1.setText("Processing first " + mode + " plane");
      // gp.mode_3D is set before processing, because showPlane2D picks the indirect dimension from
      // it.
      gp.mode_3D = mode;
      if (!processPlane(mode, 0))
      {
         done("Processing stopped");
         return;
      }
      gp.current_plane = 0;
      showPlane2D();
      done("First " + mode + " plane processed");
   }

   /**
    * Processes every raw plane of the mode and writes it to SW_3D, then shows the first one
    */
   static void processPlanes(modes_3D mode)
   {
      if (!rawData())
      {
         return;
      }
      shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
      statusStripLabel1.setText("Processing " + mode + " planes");
      gp.mode_3D = mode;
      int n = planeCount(mode);
      progressBar.setMaximum(n);
      for (int k = 0; k < n; k++)
      {
         statusStripLabel3.setText(String.format("plane %d of %d", k + 1, n));
         progressBar.setSelection(k + 1);
         // The job stops at the first plane that fails to process or save. Planes written before
         // it remain in SW_3D.
         if (!processPlane(mode, k) || FileUtil3D.savePlane3D(mode, k, gp, q, q_ind(mode)) < 0)
         {
            progressBar.setSelection(0);
            done(String.format("Processing stopped at plane %d", k + 1));
            return;
         }
      }
      progressBar.setSelection(0);
      statusStripLabel3.setText("");
      // The 3D parameters are saved only after every plane is on disk.
      FileUtil3D.save_par_3D(gp, q, q_f2, q_f1);
      /* the raw data are no longer needed */
      gp.ser_buffer = null;
      Util_2D.free_ser(gp);
      gp.current_plane = 0;
      // loadPlane reads into rows that must already be allocated at the plane's size.
      Util_2D.alloc_rows(q_ind(mode).SI, q.SI, gp, q, q_ind(mode));
      if (loadPlane(mode, 0) < 0)
      {
         done("Cannot reload plane 1");
         return;
      }
      showPlane2D();
      statusStripLabel2.setText("Plane 1");
      done(null);
   }

   /**
    * Third transform: Z of the XY planes (mode XY) or Y of the XZ planes (mode XZ), on the cube
    * read from the real planes on disk
    */
   static void processCube(modes_3D mode)
   {
      if (q.data_mode != modes.MODE_3D)
      {
         Util.show_and_log("There are no 3D data");
         return;
      }
      shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
      statusStripLabel1.setText((mode == modes_3D.XY) ? "Processing Z of XY planes" : "Processing Y of XZ planes");
      // The old cube is dropped before the new one is allocated. dimensions_processed falls to at
      // most 2, so a failure below leaves the plane state in place.
      Proc_3D.XYZ = null;
      gp.dimensions_processed = Math.min(gp.dimensions_processed, 2);
      try
      {
         // the FFT size is p_ind.SI (Proc_2D.do_fft_ind); the planes fill TD entries of the cube
         if (mode == modes_3D.XY)
         {
            // The cube's Z size follows the requested SI.
            q_f1.SI = p_f1.SI;
            // The transformed axis is sized max(SI, TD) so the TD time points fit. For example, SI
            // 64 and TD 128 gives 128.
            Proc_3D.XYZ = new float[q.SI][q_f2.SI][Math.max(q_f1.SI, q_f1.TD)];
            Proc_3D.temp_i = new float[q_f1.SI];
         }
         else
         {
            q_f2.SI = p_f2.SI;
            Proc_3D.XYZ = new float[q.SI][Math.max(q_f2.SI, q_f2.TD)][q_f1.SI];
            Proc_3D.temp_i = new float[q_f2.SI];
         }
      }
      catch (OutOfMemoryError ex)
      {
         Proc_3D.XYZ = null;
         Util.show_and_log("Not enough memory for the 3D cube", ex.getMessage());
         done("Processing stopped");
         return;
      }
      boolean ok;
      if (mode == modes_3D.XY)
      {
         ok = Proc_3D.load_XY_t(q, q_f2, q_f1) >= 0 && Proc_3D.proc_Z(gp, p, q, p_f2, q_f2, p_f1, q_f1);
      }
      else
      {
         ok = Proc_3D.load_XZ_t(q, q_f2, q_f1) >= 0 && Proc_3D.proc_Y(gp, p, q, p_f2, q_f2, p_f1, q_f1);
      }
      statusStripLabel3.setText("");
      if (!ok)
      {
         // On failure the cube is freed and dimensions_processed stays at 2 or below.
         Proc_3D.XYZ = null;
         done("Processing stopped");
         return;
      }
      gp.dimensions_processed = 3;
      gp.mode_3D = mode;
      gp.current_plane = 0;
      // The maximum of the whole cube is later used by showCurrentPlane to scale every plane.
      gp.data_max_3D = Util_3D.max_3D(Proc_3D.XYZ, q.SI, q_f2.SI, q_f1.SI);
      if (gp.auto_save)
      {
         // The cube is saved only when auto_save is on.
         FileUtil3D.saveCube(q.data_folder, q.SI, q_f2.SI, q_f1.SI);
         FileUtil3D.save_par_3D(gp, q, q_f2, q_f1);
      }
      showCurrentPlane();
      done(null);
   }

   /**
    * Shows the 2D plane held in gp.rows_* with the current indirect dimension
    */
   static void showPlane2D()
   {
      gp.block_2D = 0;
      Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
      Util_2D.calc_scale_factors_2D(gp, q, q_ind(gp.mode_3D));
      Util_2D.calc_default_levels_2D(gp);
      gp.display_mode = modes.MODE_2D;
      gp.new_2D_view = true;
      DisplayButtons.fullButtonClick();
   }

   /**
    * Shows plane gp.current_plane again: from disk for planes, from the cube after the third
    * transform (as View > 3D Display Mode does)
    */
   static void showCurrentPlane()
   {
      if (gp.dimensions_processed == 2)
      {
         if (loadPlane(gp.mode_3D, gp.current_plane) >= 0)
         {
            showPlane2D();
         }
         return;
      }
      double plane_shift;
      if (gp.mode_3D == modes_3D.XY)
      {
         // The rows are reallocated to the size of the current plane.
         Util_2D.alloc_rows(q_f2.SI, q.SI, gp, q, q_f2);
         Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
         // Plane index counts down in frequency from offset. For example, offset 1200 Hz, hzperpt
         // 10, plane 20 and SF 60 give (1200 - 200) / 60 = 16.67 ppm.
         plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) / q_f1.SF;
      }
      else
      {
         Util_2D.alloc_rows(q_f1.SI, q.SI, gp, q, q_f1);
         Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
         plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) / q_f2.SF;
      }
      // The plane number is shown 1-based.
      statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane + 1, plane_shift));
      Util_2D.calc_scale_factors_2D(gp, q, q_ind(gp.mode_3D));
      // levels from the whole cube, so that every plane stepped to is drawn on the same scale
      gp.data_max_2D = gp.data_max_3D;
      Util_2D.calc_default_levels_2D(gp);
      // The cube maximum reaches 80% of the display height. For example, dysize 500 and maximum
      // 1000 give a scale of 0.4.
      gp.expt_scale = gp.dysize * 0.8 / gp.data_max_2D;
      gp.display_mode = modes.MODE_2D;
      gp.new_2D_view = true;
      DisplayButtons.fullButtonClick();
   }

   /** reads plane k of the mode from SW_3D into the (allocated) gp rows */
   static int loadPlane(modes_3D mode, int k)
   {
      return (mode == modes_3D.XY) ? FileUtil3D.loadPlane_XYt(k, gp, q, q_f2)
                                   : FileUtil3D.loadPlane_XZt(k, gp, q, q_f1);
   }

   /** processed planes with imaginaries are on disk (not yet transformed to the cube) */
   static boolean planesOnDisk()
   {
      if (gp.dimensions_processed != 2 || q.data_mode != modes.MODE_3D)
      {
         Util.show_and_log("Phasing works on the processed XY or XZ planes, before the Z or Y transform");
         return false;
      }
      return true;
   }

   /**
    * For every plane of the current mode on disk: load, run job on gp.rows_*, save.
    */
   static boolean eachPlaneOnDisk(Runnable job)
   {
      modes_3D mode = gp.mode_3D;
      data_par q_ind = q_ind(mode);
      int n = planeCount(mode);
      // The rows are allocated once and reused for every plane.
      Util_2D.alloc_rows(q_ind.SI, q.SI, gp, q, q_ind);
      progressBar.setMaximum(n);
      for (int k = 0; k < n; k++)
      {
         statusStripLabel3.setText(String.format("plane %d of %d", k + 1, n));
         progressBar.setSelection(k + 1);
         // The job stops at the first plane that fails to load or save. Earlier planes are already
         // rewritten on disk.
         if (loadPlane(mode, k) < 0)
         {
            progressBar.setSelection(0);
            return false;
         }
         // job works in place on gp.rows_* between the load and the save.
         job.run();
         if (FileUtil3D.savePlane3D(mode, k, gp, q, q_ind) < 0)
         {
            progressBar.setSelection(0);
            return false;
         }
      }
      progressBar.setSelection(0);
      statusStripLabel3.setText("");
      return true;
   }

   /** the Hilbert transforms need all four quadrants of the plane */
   static void allocImaginaries(data_par q_ind)
   {
      // Existing arrays are kept with their contents. Only missing ones are created.
      if (gp.rows_imag == null)
      {
         gp.rows_imag = new float[q_ind.SI][q.SI];
      }
      if (gp.irows_real == null)
      {
         gp.irows_real = new float[q_ind.SI][q.SI];
      }
      if (gp.irows_imag == null)
      {
         gp.irows_imag = new float[q_ind.SI][q.SI];
      }
   }

   /** deletes the ri, ir and ii files of planes 0..n-1 of kind "XYt" or "XZt", returns the count */
   static int deleteImaginaryPlanes(String kind, int n)
   {
      int count = 0;
      String[] quads = {"ri", "ir", "ii"};
      for (int k = 0; k < n; k++)
      {
         for (String quad : quads)
         {
            try
            {
               // data_folder is concatenated directly, so it must end with a separator. For
               // example, kind XYt, quad ri and k 3 name SW_3D/3D_XYt_ri.3.
               if (Files.deleteIfExists(Paths.get(String.format("%sSW_3D/3D_%s_%s.%d", q.data_folder, kind, quad, k))))
               {
                  count++;
               }
            }
            catch (Exception ex)
            {
               // A failed deletion is logged and the loop goes on. count covers only files
               // actually deleted.
               Util.log_error("deleteImaginaryPlanes(): " + ex.getMessage());
            }
         }
      }
      return count;
   }

   /** end of a job: status row, arrow cursor, redraw */
   static void done(String message)
   {
      // With a null message, the previous status text stays.
      if (message != null)
      {
         statusStripLabel2.setText(message);
      }
      statusStripLabel1.setText("Ready");
      shell.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
      gp.new_2D_view = true;
      update_spect = true;
      canvas.redraw();
   }
}
