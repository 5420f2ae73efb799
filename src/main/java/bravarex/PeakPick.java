package bravarex;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import simulation.SimPar;

//peak-pick 1D data, list peaks and bin spectra.
//will index peak array passed by reference.

public class PeakPick
{
  public static final int MAX_PEAKS=4000;

  public static int findPeaks(double F2_start,double F2_end,double sens,
                               double thresh,global_par gp,data_par q)  
  {
    if (gp.data_array == null)
      {
        Util.show_and_log("No experimental data!");
        return(0);
      }
    int i,j;
  
    // Frequency falls as index rises: index = (offset - freq)/hzperpt, so F2_start and F2_end may
    // come in either order.
    int point1=(int)((q.offset-F2_start)/q.hzperpt);
    int point2=(int)((q.offset-F2_end  )/q.hzperpt);

    if(point1>point2) //swap points if necessary
      {int tmp=point1;
       point1=point2;
       point2=tmp;
      }
    if(point1<0) point1=0;
    // point2 is clamped to SI, not SI-1; the loop bound i<point2-1 keeps i+1 within SI-1.
    if(point2>=q.SI) point2=q.SI; 
    // A point must rise above each neighbour by twice sens times the noise level; e.g. sens=3,
    // noise=100 needs a step over 600.
    double isens=2.0*sens*gp.data_noise;
    // thresh is a fraction of the data maximum; e.g. thresh=0.05 with max 1e6 rejects peaks below
    // 5e4.
    double mi=thresh*gp.data_max;
  
    double intensity,freq;
    // New peaks are appended after the n_peaks already held, so repeated calls accumulate; callers
    // clear or sort peaks between picks.
    j=gp.n_peaks; //this is the number passed to us
    int found_peaks=0;

    // The loop stays one point inside [point1,point2] so data_array[i-1] and data_array[i+1] are
    // in range for the neighbour comparison.
    for(i=point1+1;i<point2-1;i++)
      {
       // pp_sign selects which peaks pass the threshold: 0 takes either sign, -1 takes negative
       // peaks, anything else takes positive peaks.
       if(gp.pp_sign == 0) intensity=Math.abs(gp.data_array[i]);
       else if(gp.pp_sign==-1) intensity= -gp.data_array[i];
       else intensity=gp.data_array[i];
 
       //now check the actual point: maybe a peak
       if(  Math.abs(gp.data_array[i])-Math.abs(gp.data_array[i-1])>isens 
            &&  Math.abs(gp.data_array[i])-Math.abs(gp.data_array[i+1])>isens
            &&  intensity>mi)
         {
          //found a local maximum. Store location and intensity in the array: 
          // fit a parabola over the points and get the max:
             
          freq=parab(i,gp,q); 
          gp.peaks[j]= new PeakInfo();
          // Store the parabola vertex only if it lies within one point of the sampled maximum;
          // otherwise freq keeps its default from PeakInfo.
          if (freq>=q.offset-(i+1)*q.hzperpt && freq<=q.offset-(i-1)*q.hzperpt) gp.peaks[j].freq=freq;      
          // Intensity is read back from the data point nearest the stored freq, so it depends on
          // the frequency accepted above.
          gp.peaks[j].intensity=gp.data_array[Util.freq_to_index(gp.peaks[j].freq,q)];
          j++;
          found_peaks++;
         }

       // Stops at MAX_PEAKS so gp.peaks is never indexed past its capacity; peaks beyond this are
       // not picked.
       if(j>=MAX_PEAKS) 
          {
           Util.show_and_log("Too Many Peaks");
           break;
          }  
      }
  
      gp.n_peaks=j;//j is the updated length of gp.peaks
      return(found_peaks);
  }  
    
  //finds a peak near 'freq', widening the search window up to 'range' linewidths; 
  //if nothing is found returns freq. 
  //sp is SimPar object with defaults; linewidth is used to define search window 
  public static double findPeak(double freq,double range,global_par gp,data_par q,SimPar sp)
  {
    int found=0;
    int i;
    double factor,intensity;
    
    factor=0.5; //this factor is used to set the range
    double isens=2.0*gp.pp_sens*gp.data_noise;
    double mi=gp.pp_thresh*gp.data_max;
    double new_frequency=0.0;

    // The window doubles each pass (0.5, 1, 2, ... linewidths either side) until a peak is found
    // or factor reaches range.
    while(found==0 && factor<range)
      { 
        int p1=(int)((q.offset-freq-sp.linewidth*factor)/q.hzperpt);
        int p2=(int)((q.offset-freq+sp.linewidth*factor)/q.hzperpt);
        if(p1<1) p1=1;
        if (p2>=q.SI-1) p2=q.SI-2;    
  
        // The scan runs to the window edges, which stay one point inside the data, so
        // data_array[i-1] and [i+1] are in range.
        for (i=p1;i<=p2;i++)
        {
            if (gp.pp_sign == 0) intensity=Math.abs(gp.data_array[i]);
            else if (gp.pp_sign==-1) intensity= -gp.data_array[i];
            else intensity = gp.data_array[i];

            if(Math.abs(gp.data_array[i])-Math.abs(gp.data_array[i-1])>isens
                       && Math.abs(gp.data_array[i])-Math.abs(gp.data_array[i+1])>isens
                       && intensity>mi)
              {
               //fit a parabola and accept it if the maximum lies between the neighboring points
               new_frequency=parab(i,gp,q);
               // A peak is accepted only when its parabola vertex lies between the two
               // neighbouring points; otherwise the search continues.
               if (new_frequency>=q.offset-(i+1)*q.hzperpt && new_frequency<=q.offset-(i-1)*q.hzperpt)
               {found=1;}
            }
            if (found==1) break;
        }
        factor=factor*2.0;
      } 
    // With no accepted peak the input frequency is returned unchanged.
    if(found==1) freq=new_frequency;
    return(freq);
  }    


  /*Find and return the frequency of a peak near the input frequency, searching on both sides;
    if peaks are found on both sides the closer one is returned, if none is found 0 is returned. */
  
  public static double autoPick(double freq,global_par gp,data_par q,SimPar sp)
  {
    int found1=0;
    int found2=0;
    int i;
    double freq1=0.0;
    double freq2=0.0;
    double isens=2.0*gp.pp_sens*gp.data_noise;
    double mi=gp.pp_thresh*gp.data_max;

    // The window spans five linewidths either side of freq; p1 is the high-frequency (low-index)
    // end.
    int p1=(int)((q.offset-(freq+5.0*sp.linewidth))/q.hzperpt);
    int p2=(int)((q.offset-(freq-5.0*sp.linewidth))/q.hzperpt);
    if(p1<1) p1=1;
    if (p2>=q.SI-1) p2=q.SI-2;    
    
    // Scan toward higher index (lower frequency) from just before the window centre; the first
    // qualifying peak wins.
    for (i=(p1+p2)/2-1;i<=p2;i++)
     {
      //maybe a peak
      //now check the actual point:
      if(gp.data_array[i]-gp.data_array[i-1]>isens
           && gp.data_array[i]-gp.data_array[i+1]>isens
           && gp.data_array[i]>mi)
        {
         freq1=parab(i,gp,q);
         if (freq1>=q.offset-(i+1)*q.hzperpt && freq1<=q.offset-(i-1)*q.hzperpt)
            {found1=1;}             
        }
      if (found1==1) break;
     }
    
    // Scan toward lower index (higher frequency) from just after the centre.
    for (i=(p1+p2)/2+1;i>=p1;i--)
     {
      //maybe a peak
      //now check the actual point:
      if(gp.data_array[i]-gp.data_array[i-1]>isens
          && gp.data_array[i]-gp.data_array[i+1]>isens
          && gp.data_array[i]>mi)
       {
        freq2=parab(i,gp,q);
        if (freq2>=q.offset-(i+1)*q.hzperpt && freq2<=q.offset-(i-1)*q.hzperpt)
            {found2=1;}
       }
      if (found2==1) break;
     }
    
    if(found1==1 && found2==0) return freq1;
    else if(found2==1 && found1==0) return freq2;
    else if(found1==1 && found2==1)
     {
       // freq1 lies below freq and freq2 above, so both differences are distances; the nearer peak
       // wins, ties go to freq1.
       if(freq2-freq < freq-freq1) return freq2;
       else return freq1;
     }
    else return(0.0);
  }      
      
  // auxiliary routine: find the maximum of a parabola through 3 points:

  private static double parab(int i, global_par gp, data_par q)
  {
    // a, b, c are the frequencies of points i+1, i, i-1; frequency decreases with index.
    double a = q.offset-(i+1)*q.hzperpt, 
        b = q.offset-i*q.hzperpt, 
        c = q.offset-(i-1)*q.hzperpt; 
    double numerator,denomonator,freq;
    double fa=gp.data_array[i+1],
        fb=gp.data_array[i],
        fc=gp.data_array[i-1];
    // Vertex of the parabola through (a,fa),(b,fb),(c,fc) with equal spacing h: x =
    // 0.5*numerator/denominator.
    numerator=(fa)*(b+c)+(fc)*(a+b)-2.0*(fb)*(a+c);
    denomonator=(fa)-2.0*(fb)+(fc);
    // A near-zero second difference means three collinear points; -1e20 is returned so the range
    // checks in callers reject it.
    if(denomonator>=1.e-6 || denomonator<=-1.e-6)
       {freq=0.5*numerator/denomonator;}
    else freq=-1.e+20;    //flat: no usable maximum
    return freq;
  }

////////////////////////////////////////////////////////////////////////////////////

  public static void clearPeaks(global_par gp)
  {
    for(int i=0;i<gp.n_peaks;i++)
     {
       gp.peaks[i].dispose();  
     }
    gp.n_peaks=0;
  }
  
////////////////////////////////////////////////////////////////////////////////

  // direct access to peak file: is this a good idea?
  public static void listPeaks(data_par q)
    {
     if (Desktop.isDesktopSupported())
       {
        try
          {
           File peaksFile=new File(q.data_folder+"peaks.txt");
           Desktop.getDesktop().open(peaksFile);
          }  
          catch (IOException ex)
           {Util.show_and_log("no application for this file type?? " +
                                     q.data_folder+"peaks.txt",ex.getMessage());}
       }
      else Util.show_and_log("Desktop not supported");
     }

///////////////////////////////////////////////////////////////////////////////////  
  
  public static void savePeaks(global_par gp,data_par q)
  {
    PrintWriter pw;
    String peaks_file_name=(q.data_folder+"peaks.txt");
    int i;
    try 
    {
      pw = new PrintWriter(new FileWriter( peaks_file_name ));
    }catch(Exception ex) {
        Util.show_and_log(ex.getMessage(),peaks_file_name); return; }

    pw.println(String.format("BravaRex 4 peak list for:    %s",q.data_folder));
    pw.println("peak #   freq. (Hz)    freq. (ppm)    intensity  intensity(Absolute)");
    pw.println();

    for(i=0;i<gp.n_peaks;i++)
    {
     try  
     {
      // Peaks with freq 0 or marked deleted (-2e9) are skipped, but numbering keeps the array
      // index, so gaps can appear.
      if (gp.peaks[i].freq!=0 && gp.peaks[i].freq>-1.e+9)
        pw.println(String.format("%4d   %10.3f    %10.3f     %10.4f   %14.0f",
             i+1,gp.peaks[i].freq, gp.peaks[i].freq/q.SF,
             gp.peaks[i].intensity/gp.data_max,
             gp.peaks[i].intensity));
     } catch (Exception ex)
     {
      Util.show_and_log("1D peak list raised the following exception:" 
                                     ,ex.getMessage());
      // One failing entry stops the listing; the lines already written are kept and the file is
      // still closed.
      break;
     }                                   
      
    }
    pw.close();
  }

 ////////////////////////////////////////////////////////////////////////////////////

 public static void listPeaks2D (global_par gp,data_par q,data_par q_ind)
    {
      int i,j;
      PrintWriter pw;
      String peaks_file_name=(q.data_folder+"peaks_2D.txt");
      
      peaks_file_name=(q.data_folder+"peaks_2D.txt");
      
      try {pw = new PrintWriter(new FileWriter( peaks_file_name ));
           }catch (Exception ex) {Util.show_and_log("list_peaks_2D():"+ex.getMessage(),peaks_file_name);return;}
      pw.println("BravaRex 2D peak list for:    "+q.data_folder);
      pw.println();
     
    for (i=0;i<gp.n_peaks;i++)
      {if (!(gp.peaks[i].freq!=0 && gp.peaks[i].freq>-1.e+9)) continue;
      try
      {
       pw.println();
       pw.println("----------------------------------");
       pw.println(String.format("%d Assignment: %s",i+1,gp.peaks[i].label));
       pw.print(String.format("     F2 (ppm) = %10.3f       F1 (ppm) =  %10.3f     intensity (rel) = %.4f   intensity (abs) = ",
                              gp.peaks[i].freq/q.SF,
                              gp.peaks[i].freq_f1/q_ind.SF,gp.peaks[i].intensity/gp.data_max_2D
                              ));    //normalize to the 2D data max
       pw.println(String.format("%.0f",gp.peaks[i].intensity));
        
       pw.print("          COSY:  ");
       for (j=0;j<gp.peaks[i].n_cosy;j++)
         {pw.print(String.format("  %10.3f",gp.peaks[i].cosy[j]));}
       pw.println();
       pw.print(" ASSOCIATED F1:  ");
       // An F1 value of 0.0 means no associated F1 and is printed as dashes.
       for (j=0;j<gp.peaks[i].n_cosy;j++)
          { if (gp.peaks[i].cosy_f1[j]!=0.0)
               {pw.print(String.format("  %10.3f",gp.peaks[i].cosy_f1[j]));}
             else {pw.print("      ------");} 
          }
       pw.println();
       pw.println();

       pw.print("         TOCSY: ");
       for (j=0;j<gp.peaks[i].n_tocsy;j++) 
           {pw.print(String.format("  %10.3f",gp.peaks[i].tocsy[j]));}
       pw.println();
       pw.print(" ASSOCIATED F1: ");
       for (j=0;j<gp.peaks[i].n_tocsy;j++)
         { if (gp.peaks[i].tocsy_f1[j]!=0.0)
              {pw.print(String.format("  %10.3f",gp.peaks[i].tocsy_f1[j]));}
           else {pw.print("      ------");}
         }
       pw.println();
       pw.println();

       pw.print("         NOESY: ");
       for (j=0;j<gp.peaks[i].n_noesy;j++) 
         {pw.print(String.format("  %10.3f",gp.peaks[i].noesy[j]));}
       pw.println();
       pw.print(" ASSOCIATED F1: ");
       for (j=0;j<gp.peaks[i].n_noesy;j++)
         {if (gp.peaks[i].noesy_f1[j]!=0.0)
            {pw.print(String.format("  %10.3f",gp.peaks[i].noesy_f1[j]));}
           else {pw.print("      ------");}
         }
       pw.println();
       pw.println();

       pw.print("          HMBC:  "); 
       for (j=0;j<gp.peaks[i].n_hmbc;j++) 
         {pw.print(String.format("  %10.3f",gp.peaks[i].hmbc[j]));}
       pw.println();
       pw.print(" ASSOCIATED F1: "); 
       for (j=0;j<gp.peaks[i].n_hmbc;j++)
         {if (gp.peaks[i].hmbc_f1[j]!=0.0)
            {pw.print(String.format("  %10.3f",gp.peaks[i].hmbc_f1[j]));}
           else {pw.print("      ------");}
         }
       pw.println();
        } catch (Exception ex)
        {
         Util.show_and_log("2D peak list raised the following exception:" 
                                        ,ex.getMessage());
         break;
        }            
      } 
      pw.close();
      if (Desktop.isDesktopSupported())
       {
        try
         {
          File myFile=new File(q.data_folder+"peaks_2D.txt");
          Desktop.getDesktop().open(myFile);
         } catch (IOException ex)
         {
        Util.show_and_log("no application for this file type?? " +
                               q.data_folder+"peaks_2D.txt",ex.getMessage());}
       }
    }    
      
        
  /////////////////////////////////////////////////////////////////////////////////////////////
  
  // sort the peak array from high to low frequency and return the number of peaks
  // before the first deleted one

  public static int sortPeaks(int n, PeakInfo[] peaks)
    {
     int i,j;
     PeakInfo tmp_peak = new PeakInfo();
     // Selection-style exchange sort, O(n^2), descending by freq; deleted peaks at -2e9 end up at
     // the tail.
     for(i=0;i<n;i++)
       {
        for(j=i;j<n;j++)
          {
           if (peaks[i].freq<peaks[j].freq)
             {
              tmp_peak=peaks[i];
              peaks[i]=peaks[j];
              peaks[j]=tmp_peak;
             }
          } 
       }

     // Finds the first deleted peak; everything from there on is deleted because of the descending
     // order.
     for(i=0;i<n;i++)
       {if(peaks[i].freq<-1.e+9) break;}
     // Deleted entries stay in the array past the returned count; callers should set n_peaks to
     // the result.
     if(i<n) n=i;  //shrink peak array to max-non-null value
     return n;
    }       
    
///////////////////////////////////////////////////////////////////////////////

//delete peaks in subwindow; does not remove array location but sets freq=-2e+9, int. =0.

 public static void deletePeaks(global_par gp)
   {
    int i;
    for (i=0;i<gp.n_peaks;i++)
      {
       if (gp.display_mode==SW_main.modes.MODE_1D)
        {
         // freq1 is the upper and freq2 the lower window bound; peaks exactly on a bound are kept.
         if (gp.peaks[i].freq<gp.freq1 && gp.peaks[i].freq>gp.freq2)
          {
           // Peaks are marked, not removed; sortPeaks later drops them from the counted range.
           gp.peaks[i].freq=-2.e+9;
           gp.peaks[i].intensity=0.0;
          }
        }
       else if (gp.display_mode==SW_main.modes.MODE_2D)
        {
         if (gp.peaks[i].freq<gp.freq1 && gp.peaks[i].freq>gp.freq2
               && gp.peaks[i].freq_f1<gp.freq1_indirect 
                 && gp.peaks[i].freq_f1>gp.freq2_indirect)
           {
            gp.peaks[i].freq=-2.e+9;
            gp.peaks[i].freq_f1=-2.e+9;
            gp.peaks[i].intensity=0.0;
           }
        }
      }
   }
 
/////////////////////////////////////////////////////////////////////////////////
   
  public static void deleteDuplicates(global_par gp)
  {
   int i,j;
 
   for(i=0;i<gp.n_peaks-1;i++)
    {
     for(j=i+1;j<gp.n_peaks;j++)
      {
       // Only exact floating-point equality counts as a duplicate; the later copy is marked
       // deleted and the first kept.
       if(gp.peaks[i].freq==gp.peaks[j].freq)
         {
          gp.peaks[j].freq=-2.e+9;
          gp.peaks[j].intensity=0.0;
         }   
      }
    }
  } 
        
         

///////////////////////////////////////////////////////////////////////////////   

  //parses the assignments of a set of known peaks including delta f1 frequency associated with it.
     
  public static void parseAssignments(String str, PeakInfo peak, SW_main.corr type)
  {
   // Each line holds one correlation; in COSY, TOCSY and NOESY a line is "f2" or "f2,f1" (comma or
   // semicolon).
   String delim="[\n]+";
   String delim2="[,;]+";
   String[] token;
   str=str.trim();
   token=str.split(delim);
   if(type==SW_main.corr.COSY)
     {
      peak.n_cosy=0;
      // At most 10 entries per peak are read; further lines are ignored.
      for(int i=0;i<token.length && i<10 ;i++)
        {String[] subToken=token[i].split(delim2);               //parse the full freq/delta f1 into two parts]; 
         try {peak.cosy[i]=Double.parseDouble(subToken[0]);}     //[0] is full frequency (f2 for sure)
         catch(Exception ex)
            {if(!ex.getMessage().equals("empty String"))
               {Util.log_error(ex.getMessage(),str);return;}else return;}//bad data; log_error, return
         //now get f1 freq:
         if(subToken.length==1) {peak.cosy_f1[i]=0.0;}          //cosy list contains 0 -> no entry
         else if(subToken.length>1)
           {
            try {peak.cosy_f1[i]=Double.parseDouble(subToken[1]);}    //[1] is delta f1
            catch(Exception ex) 
               {if(!ex.getMessage().equals("empty String"))
                 {Util.log_error(ex.getMessage(),str);return;}else return;} //bad data; log_error, return 
           }
         // The count is incremented only after both parts of a line parse, so n_cosy counts
         // complete entries.
         peak.n_cosy++;
        }
     }
   else if(type==SW_main.corr.TOCSY)
     {
      peak.n_tocsy=0;
      for(int i=0;i<token.length && i<10;i++)
       {String[] subToken=token[i].split(delim2);               //parse the full freq/delta f1 into two parts]; 
        try {peak.tocsy[i]=Double.parseDouble(subToken[0]);}     //[0] is full frequency (f2 for sure)
        catch(Exception ex)
            {if(!ex.getMessage().equals("empty String"))
               {Util.log_error(ex.getMessage(),str);return;}else return;}//bad data; log_error, return
        //now get f1 freq:
        if(subToken.length==1) {peak.tocsy_f1[i]=0.0;}          //tocsy list contains 0 -> no entry
        else if(subToken.length>1)
          {
           try {peak.tocsy_f1[i]=Double.parseDouble(subToken[1]);}    //[1] is delta f1
           catch(Exception ex) 
               {if(!ex.getMessage().equals("empty String"))
                  {Util.log_error(ex.getMessage(),str);return;}else return;} //bad data; log_error, return 
           }
        peak.n_tocsy++;
       }
     }
   else if(type==SW_main.corr.NOESY)
     {
      peak.n_noesy=0;
      for(int i=0;i<token.length && i<10;i++)
       {String[] subToken=token[i].split(delim2);               //parse the full freq/delta f1 into two parts]; 
        try {peak.noesy[i]=Double.parseDouble(subToken[0]);}     //[0] is full frequency (f2 for sure)
        catch(Exception ex)
            {if(!ex.getMessage().equals("empty String"))
               {Util.log_error(ex.getMessage(),str);return;}else return;}//bad data; log_error, return

        //now get f1 freq:
        if(subToken.length==1) {peak.noesy_f1[i]=0.0;}          //noesy list contains 0 -> no entry
        else if(subToken.length>1)
          { 
           try {peak.noesy_f1[i]=Double.parseDouble(subToken[1]);}    //[1] is delta f1
           catch(Exception ex) 
                {if(!ex.getMessage().equals("empty String"))
                   {Util.log_error(ex.getMessage(),str);return;}else return;} //bad data; log_error, return 
          }
        peak.n_noesy++;
      }
     }
   else if(type==SW_main.corr.HMBC)
    {
     peak.n_hmbc=0;
     for(int i=0;i<token.length && i<10;i++)
       {try
         {peak.hmbc[i]=Double.parseDouble(token[i]);}  //HMBC data are delta f1 data only because f2 is the knonw frequency
        catch(Exception ex)
            {if(!ex.getMessage().equals("empty String"))
               {Util.log_error(ex.getMessage(),str);return;}else return;} //bad data; log_error, return 
        peak.n_hmbc++;
       }
    }
  }


///////////////////////////////////////////////////////////////////////////////////////
 
  public static void binData(double[] data, 
                             double startF2_ppm, double endF2_ppm,
                             double bin_width_ppm, int bin_mode, 
                             data_par q,
                             double max_intensity)
  {
   PrintWriter pw;
   double startF2,endF2,bin_width,freq;
   // ppm times SF (spectrometer frequency in MHz) gives Hz; e.g. 2.5 ppm at 400 MHz is 1000 Hz.
   startF2=startF2_ppm*q.SF;
   endF2=endF2_ppm*q.SF;
   bin_width=bin_width_ppm*q.SF;
   int i;
  
   String bin_file_name=(q.data_folder+"bin_file.txt");
   try {pw = new PrintWriter(bin_file_name);
      } catch (Exception ex) {Util.show_and_log("list_peaks(): "+ex.getMessage(),bin_file_name);return;}
   
   if (bin_mode==0) pw.println(" start (ppm)      stop  (ppm)        "+"integral");
   else if (bin_mode==1) pw.println(" start (ppm)      stop  (ppm)              max (raw)"+"  max(normalized)");
   else if (bin_mode==2) pw.println(" start (ppm)      stop  (ppm)                  mean");
    
   // Modes 0 and 2 share the total; mode 2 only uses the per-bin mean.
   if (bin_mode==0 || bin_mode==2)
     {
      //figure total intensity first over all bins:
      double total=0.0;
      freq=startF2;
      // do-while: at least one bin is always written, even if startF2 is already at or below
      // endF2.
      do
        {
         // A bin runs from freq down to freq-bin_width, which is from a lower to a higher index.
         for(i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++)
           {
            total=total+data[i];
           }
         freq=freq-bin_width;  
        } while (freq>endF2+bin_width);
      //second time through, get bin-by-bin integrals
      
      freq=startF2;
      do
        {
         double sum=0.0;
         int n_pts=0;
         for(i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++)
           {
            sum=sum+data[i];
            n_pts++;
           }  
         if (bin_mode==0) pw.println(String.format(" %10.3f       %10.3f       %10.4f",
                                freq/q.SF,(freq-bin_width)/q.SF,sum/total*100.0));                                                                        
         else  pw.println(String.format(" %10.3f       %10.3f       %16.1f",
                                freq/q.SF,(freq-bin_width)/q.SF,sum/n_pts));                                        
          freq=freq-bin_width; 
        } while (freq>endF2+bin_width);
      }
   else if(bin_mode==1)
     {
      freq=startF2;
      do
        {
         // Starting far below any real value makes the bin maximum include negative data.
         double max=-1.e+50;
         for (i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++) 
           {
            if (data[i]>max) max=data[i];   //will include negative intensity regions
           }
         pw.println(String.format(" %10.3f       %10.3f       %16.1f       %10.4f ",
                                freq/q.SF, (freq-bin_width)/q.SF, max,max/max_intensity));  
         freq=freq-bin_width;
        } while (freq>endF2+bin_width);
     } 
   else Util.show_and_log("unknown binning method???"); 
   pw.close();
   if (Desktop.isDesktopSupported())
     {
      try
      {
       File myFile=new File(bin_file_name);
       Desktop.getDesktop().open(myFile);
      } catch (IOException ex)
       {Util.show_and_log("no application for this file type?? " +
                                       bin_file_name,ex.getMessage());}
     }     
   }           
  
////////////////////////////////////////////////////////////////////////////////////////////
// overload that writes the bins to a PrintWriter supplied by the caller
  
  public static void binData(double[] data, 
                             double startF2_ppm, double endF2_ppm,
                             double bin_width_ppm, int bin_mode, 
                             data_par q, 
                             double max_intensity, PrintWriter pw)
  {
   double startF2,endF2,bin_width,freq;
   startF2=startF2_ppm*q.SF;
   endF2=endF2_ppm*q.SF;
   bin_width=bin_width_ppm*q.SF;
   int i;
  
   // Same binning as the overload above, but writing to the caller's stream, which is left open.
   if (bin_mode==0) pw.println(" start (ppm)      stop  (ppm)        "+"integral");
   else if (bin_mode==1) pw.println(" start (ppm)      stop  (ppm)              max (raw)"+"  max(normalized)");
   else if (bin_mode==2) pw.println(" start (ppm)      stop  (ppm)                  mean");
    
   if (bin_mode==0 || bin_mode==2)
     {
      //figure total intensity first over all bins:
      double total=0.0;
      freq=startF2;
      do
        {
         for(i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++)
           {
            total=total+data[i];
           }
         freq=freq-bin_width;  
        } while (freq>endF2+bin_width);
      //second time through, get bin-by-bin integrals
      
      freq=startF2;
      do
        {
         double sum=0.0;
         int n_pts=0;
         for(i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++)
           {
            sum=sum+data[i];
            n_pts++;
           }  
         // Unlike the file-writing overload, the integral is printed with three decimals instead
         // of four.
         if (bin_mode==0) pw.println(String.format(" %10.3f       %10.3f       %10.3f",
                                freq/q.SF,(freq-bin_width)/q.SF,sum/total*100.0));                                                                        
         else  pw.println(String.format(" %10.3f       %10.3f       %16.1f",
                                freq/q.SF,(freq-bin_width)/q.SF,sum/n_pts));                                        
          freq=freq-bin_width; 
        } while (freq>endF2+bin_width);
      return;
      }
   else if(bin_mode==1)
     {
      freq=startF2;
      do
        {
         double max=-1.e+50;
         for (i=Util.freq_to_index(freq,q);i<Util.freq_to_index(freq-bin_width,q);i++) 
           {
            if (data[i]>max) max=data[i];   //will include negative intensity regions
           }
         pw.println(String.format(" %10.3f       %10.3f       %16.1f       %10.4f ",
                                freq/q.SF, (freq-bin_width)/q.SF, max,max/max_intensity));  
         freq=freq-bin_width;
        } while (freq>endF2+bin_width);
      return;
     } 
   else Util.show_and_log("unknown binning method"); 
  }      
     
}// end of class PeakPick
