/*
 * Attaches click handlers to three Help menu items inherited from SW_main. Two of them open a PDF
 * from the docs folder under SW_main.parentFolder in the desktop's default viewer and report any
 * failure through Util.show_and_log. The third shows a message box with the parent folder and
 * runtime properties of the running JVM.
 */
package bravarex;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

public class HelpMenuListeners extends SW_main {
    /**
     * Extending SW_main gives unqualified access to its static menu items and shell, so call this
     * once after they exist; each call adds another listener to every item.
     */
    public static void addHelpMenuListeners() {
        
// ************************** HELP ***************************

        helpManualItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getDesktop throws on platforms without desktop support, so support is checked
                // before calling it.
                if (Desktop.isDesktopSupported())
                {
                    try
                    {
                        File pdfFile = new File(SW_main.parentFolder + "/docs/BravaRex.pdf"); 
                        Desktop.getDesktop().open(pdfFile);
                    }
                    catch(Exception ex) {
                        Util.show_and_log("no application for this file type?? " + 
                            SW_main.parentFolder + "/docs/BravaRex.pdf", ex.getMessage());
                    }
                }
                else
                {
                    Util.show_and_log("Current desktop not supported");
                }
            }
        });

        helpAboutItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (Desktop.isDesktopSupported())
                {
                    try
                    {
                        // Same pattern as the manual item, but for the About document.
                        File pdfFile = new File(SW_main.parentFolder + "/docs/About.pdf");
                        Desktop.getDesktop().open(pdfFile);

                    }
                    catch(Exception ex) {
                        Util.show_and_log("no application for this file type?? " + 
                            SW_main.parentFolder + "/docs/About.pdf", ex.getMessage());
                    }
                }
                else
                {
                    Util.show_and_log("Current desktop not supported");
                }
            }
        });

        helpPathInfoItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                MessageBox messageBox = new MessageBox(shell,
                                                                SWT.OK | SWT.ICON_INFORMATION);
                // The class path can be long, so it starts on its own line after its label.
                messageBox.setMessage("parentFolder = " + parentFolder +
                                        "\nJRE = " + System.getProperty("java.version")+
                                        "\nUser home = " + System.getProperty("user.home")+
                                        "\nJava class path = \n" + System.getProperty("java.class.path"));
                messageBox.setText("BravaRex Java: Runtime Info");
                messageBox.open();
            }
        });
  }
}
