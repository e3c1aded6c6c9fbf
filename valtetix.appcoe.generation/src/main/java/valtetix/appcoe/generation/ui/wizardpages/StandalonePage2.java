/*
 * Builds a wizard page with one check box per OS interface and keeps the selections list of
 * interface tokens in step with them. Each box's listener adds its token when the box is checked
 * and removes it when the box is unchecked. The qnxChkbox and rtLinuxChkbox listeners also check
 * and lock posixChkbox and add POSIX_INTERFACE, and they release it only once neither of the two
 * is still checked. createControl must run before setVisible, which reads the target OS from the
 * StandaloneWizard and unchecks, locks and drops the matching interface. getNextPage then passes
 * the list to the wizard through setSelections.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.util.ArrayList;

import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 *  Wizard will let the user choose their current and / or development OS APIs.
 */
public class StandalonePage2 extends WizardPage 
{
    /* String name constants */
    private static final String BASE_OS_ABSTRACTOR = "   OS Abstractor Interface";
    /**
     * Each label starts with three blanks, which indent the text away from its box. These are
     * display texts only; the tokens stored in selections are separate upper-case strings written
     * in each listener.
     */
    private static final String OS_CHANGER_P_S_O_S = "   pSOS Interface";
    private static final String OS_CHANGER_VX_WORKS = "   VxWorks Interface";
    private static final String OS_CHANGER_NUCLEUS = "   Nucleus Interface";
    private static final String OS_CHANGER_THREADX = "   Threadx Interface";
    private static final String POSIX_OS_ABSTRACTOR = "   Linux/POSIX/Solaris Interface";
    private static final String UITRON_OS_ABSTRACTOR = "   micro-ITRON Interface";
    private static final String WINDOWS_OS_ABSTRACTOR = "   Windows Interface";
    private static final String OS_CHANGER_FREERTOS = "   FreeRTOS Interface";
    private static final String OS_CHANGER_UCOS = "   uCOS-III Interface";
    private static final String OS_CHANGER_RTLINUX = "   RTLinux Interface";
    private static final String OS_CHANGER_QNX = "   QNX Interface";
    private static final String OS_CHANGER_VRTX = "   VRTX Interface";
    /* Constants used to reference the help contexts */
    private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.StandalonePage2";
    /**
     * Shown in the banner through setTitle; DESCRIPTION below is placed in the same banner through
     * setDescription.
     */
    private static final String TITLE = "Full Library Package Generator";
    private static final String DESCRIPTION = "Choose your current and/or development OS APIs.  "
            + "Select next to continue.";
    /**
     * Every check box field stays null until createControl assigns it, so setVisible and the
     * listeners rely on createControl having run first.
     */
    private Button posixChkbox;
    private Button nucleusChkbox;
    private Button threadxChkbox;
    private Button vxworksChkbox;
    private Button psosChkbox;
    private Button uitronChkbox;
    /**
     * Public, and it holds one token per checked interface in the order the boxes were checked,
     * for example [VXWORKS_INTERFACE, QNX_INTERFACE, POSIX_INTERFACE]. baseOsAbs never adds a
     * token, so the base interface is implied rather than listed.
     */
    public ArrayList<String> selections;
    private Button baseOsAbs;
    private Button windowsChkbox;
    private Button freeRTOSChkbox;
    private Button uCOSChkbox;
    private Button rtLinuxChkbox;
    private Button qnxChkbox;
    /**
     * Twelve of the thirteen boxes have a token; at most twelve tokens can be present at once.
     */
    private Button vrtxChkbox;

    /**
     * Create the wizard page.
     * 
     * @param pageName pageName of page to be created
     */
    public StandalonePage2(String pageName)
    {
        // WizardPage keeps pageName as the page's name.
        super(pageName);
        // Six is only the starting capacity of the list, which grows past it.
        selections = new ArrayList<String>(6);
    }

    /**
     * Creates the thirteen check boxes in a fixed order. The default GridLayout has one column, so
     * the boxes appear stacked from top to bottom in creation order.
     */
    @Override
    public void createControl(Composite parent)
    {
        /* set title of wizard */
        setTitle(TITLE);

        /* set a description in the banner */
        setDescription(DESCRIPTION);

        /* default is to disable next button */
        setPageComplete(false);

        /* create the composite to hold widgets */
        Composite composite = new Composite(parent, SWT.NONE);

        /* create the desired layout for this wizard page */
        GridLayout compLayout = new GridLayout();
        // One pixel between rows keeps thirteen stacked check boxes compact.
        compLayout.verticalSpacing = 1;
        composite.setLayout(compLayout);
        // The composite fills the wizard area horizontally but does not grab extra height.
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        /* Base OS Abstractor interface, always selected */
        baseOsAbs = new Button(composite, SWT.CHECK);
        // This box is created without SWT.LEFT and without its own GridData, unlike all the
        // others.
        baseOsAbs.setText(BASE_OS_ABSTRACTOR);
        // The box is shown checked and then disabled, so the user can neither clear it nor produce
        // any selection event from it.
        baseOsAbs.setSelection(true);
        baseOsAbs.setEnabled(false);
        baseOsAbs.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
    
        /* Create posix checkbox */
        posixChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        // Each box gets its own new Font and its own GridData. SWT requires each control to have
        // its own layout data object, so the GridData cannot be shared between boxes.
        posixChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData posixData = new GridData();
        // Both grab flags let each row claim spare space in the one-column grid.
        posixData.grabExcessHorizontalSpace = true;
        posixData.grabExcessVerticalSpace = true;
        posixChkbox.setLayoutData(posixData);
        posixChkbox.setText(POSIX_OS_ABSTRACTOR);
        // getSelection inside the listener already returns the state after the click, so a checked
        // box means add the token and an unchecked box means remove it.
        posixChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // This box is only enabled while neither qnxChkbox nor rtLinuxChkbox is checked.
                // The QNX and RTLinux listeners call contains before adding POSIX_INTERFACE, which
                // keeps the token from appearing twice.
                if (posixChkbox.getSelection())
                {
                    selections.add("POSIX_INTERFACE");
                }
                else
                {
                    // ArrayList.remove(Object) drops only the first matching entry and is a no-op
                    // when the token is absent.
                    selections.remove("POSIX_INTERFACE");
                }
            }
        });

        /* Create vxworks checkbox */
        vxworksChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        vxworksChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData vxworksData = new GridData();
        vxworksData.grabExcessHorizontalSpace = true;
        vxworksData.grabExcessVerticalSpace = true;
        vxworksChkbox.setLayoutData(vxworksData);
        vxworksChkbox.setText(OS_CHANGER_VX_WORKS);
        vxworksChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Plain toggle: one click checks and adds VXWORKS_INTERFACE; the next click
                // unchecks and removes it.
                if (vxworksChkbox.getSelection())
                {
                    selections.add("VXWORKS_INTERFACE");
                }
                else
                {
                    selections.remove("VXWORKS_INTERFACE");
                }
            }
        });

        /* Create qnx checkbox; selecting it also forces the posix interface */
        qnxChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        qnxChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData qnxData = new GridData();
        qnxData.grabExcessHorizontalSpace = true;
        qnxData.grabExcessVerticalSpace = true;
        qnxChkbox.setLayoutData(qnxData);
        qnxChkbox.setText(OS_CHANGER_QNX);
        qnxChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Checking QNX with POSIX unchecked gives [..., QNX_INTERFACE, POSIX_INTERFACE].
                // posixChkbox is checked and disabled, so the user cannot remove the dependency
                // while QNX is checked.
                if (qnxChkbox.getSelection())
                {
                    selections.add("QNX_INTERFACE");
                    // setSelection does not fire the POSIX listener, so the token is added by hand
                    // just below.
                    posixChkbox.setSelection(true);
                    posixChkbox.setEnabled(false);
                    // If the user had already checked POSIX, the token is present and is not added
                    // a second time.
                    if (!selections.contains("POSIX_INTERFACE"))
                    {
                        selections.add("POSIX_INTERFACE");
                    }

                }
                else
                {
                    selections.remove("QNX_INTERFACE");
                    // rtLinuxChkbox is created further down this method, but the listener only
                    // runs on later user clicks, by which time the field is set. POSIX stays
                    // checked and locked while RTLinux still depends on it.
                    if (!rtLinuxChkbox.getSelection())
                    {
                        // This clears POSIX even when the user had checked it by hand before
                        // checking QNX. For example, checking POSIX, then QNX, then unchecking QNX
                        // leaves POSIX unchecked.
                        posixChkbox.setSelection(false);
                        posixChkbox.setEnabled(true);
                        selections.remove("POSIX_INTERFACE");
                    }

                }
            }
        });
        
        /* Create windows checkbox */
        windowsChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        windowsChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData windowsData = new GridData();
        windowsData.grabExcessHorizontalSpace = true;
        windowsData.grabExcessVerticalSpace = true;
        windowsChkbox.setLayoutData(windowsData);
        windowsChkbox.setText(WINDOWS_OS_ABSTRACTOR);
        windowsChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same add-or-remove toggle, using the WINDOWS_INTERFACE token.
                if (windowsChkbox.getSelection())
                {
                    selections.add("WINDOWS_INTERFACE");
                }
                else
                {
                    selections.remove("WINDOWS_INTERFACE");
                }
            }
        });

        /* Create the checkbox widgets */
        threadxChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        threadxChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData threadxData = new GridData();
        threadxData.grabExcessHorizontalSpace = true;
        threadxData.grabExcessVerticalSpace = true;
        threadxChkbox.setLayoutData(threadxData);
        threadxChkbox.setText(OS_CHANGER_THREADX);
        threadxChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; setVisible may later clear and lock this box when the
                // target OS is ThreadX.
                if (threadxChkbox.getSelection())
                {
                    selections.add("THREADX_INTERFACE");
                }
                else
                {
                    selections.remove("THREADX_INTERFACE");
                }
            }
        });
        
        /* Create the checkbox widgets */
        freeRTOSChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        freeRTOSChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData freeRtosData = new GridData();
        freeRtosData.grabExcessHorizontalSpace = true;
        freeRtosData.grabExcessVerticalSpace = true;
        freeRTOSChkbox.setLayoutData(freeRtosData);
        freeRTOSChkbox.setText(OS_CHANGER_FREERTOS);
        freeRTOSChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; setVisible clears and locks this box when the target OS is
                // FreeRTOS.
                if (freeRTOSChkbox.getSelection())
                {
                    selections.add("FREERTOS_INTERFACE");
                }
                else
                {
                    selections.remove("FREERTOS_INTERFACE");
                }
            }
        });

        /* Create the checkbox widgets */
        psosChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        psosChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData psosData = new GridData();
        psosData.grabExcessHorizontalSpace = true;
        psosData.grabExcessVerticalSpace = true;
        psosChkbox.setLayoutData(psosData);
        psosChkbox.setText(OS_CHANGER_P_S_O_S);
        psosChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern, but no branch in setVisible ever disables psosChkbox.
                if (psosChkbox.getSelection())
                {
                    selections.add("PSOS_INTERFACE");
                }
                else
                {
                    selections.remove("PSOS_INTERFACE");
                }
            }
        });
 
        /* Create the checkbox widgets */
        uCOSChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        uCOSChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData ucosData = new GridData();
        ucosData.grabExcessHorizontalSpace = true;
        ucosData.grabExcessVerticalSpace = true;
        uCOSChkbox.setLayoutData(ucosData);
        uCOSChkbox.setText(OS_CHANGER_UCOS);
        uCOSChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; setVisible clears and locks this box when the target OS is
                // UCOS.
                if (uCOSChkbox.getSelection())
                {
                    selections.add("UCOS_INTERFACE");
                }
                else
                {
                    selections.remove("UCOS_INTERFACE");
                }
            }
        });
        
        /* Create the checkbox widgets */
        vrtxChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        vrtxChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData vrtxData = new GridData();
        vrtxData.grabExcessHorizontalSpace = true;
        vrtxData.grabExcessVerticalSpace = true;
        vrtxChkbox.setLayoutData(vrtxData);
        vrtxChkbox.setText(OS_CHANGER_VRTX);
        vrtxChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; like psosChkbox, vrtxChkbox is never disabled by
                // setVisible.
                if (vrtxChkbox.getSelection())
                {
                    selections.add("VRTX_INTERFACE");
                }
                else
                {
                    selections.remove("VRTX_INTERFACE");
                }
            }
        });
        
        /* Create the checkbox widgets */
        nucleusChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        nucleusChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData nucleusData = new GridData();
        nucleusData.grabExcessHorizontalSpace = true;
        nucleusData.grabExcessVerticalSpace = true;
        nucleusChkbox.setLayoutData(nucleusData);
        nucleusChkbox.setText(OS_CHANGER_NUCLEUS);
        nucleusChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; setVisible clears and locks this box when the target OS is
                // Nucleus.
                if (nucleusChkbox.getSelection())
                {
                    selections.add("NUCLEUS_INTERFACE");
                }
                else
                {
                    selections.remove("NUCLEUS_INTERFACE");
                }
            }
        });

        /* Create the checkbox widgets */
        uitronChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        uitronChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData uitronData = new GridData();
        uitronData.grabExcessHorizontalSpace = true;
        uitronData.grabExcessVerticalSpace = true;
        uitronChkbox.setLayoutData(uitronData);
        uitronChkbox.setText(UITRON_OS_ABSTRACTOR);
        uitronChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same toggle pattern; setVisible clears and locks this box when the target OS is
                // micro-ITRON.
                if (uitronChkbox.getSelection())
                {
                    selections.add("UITRON_INTERFACE");
                }
                else
                {
                    selections.remove("UITRON_INTERFACE");
                }
            }
        });
        
        /* Create rtlinux checkbox; selecting it also forces the posix interface */
        rtLinuxChkbox = new Button(composite, SWT.LEFT | SWT.CHECK);
        rtLinuxChkbox.setFont(new Font(Display.getCurrent(), "Ariel", 10, SWT.BOLD));
        GridData rtLinuxData = new GridData();
        rtLinuxData.grabExcessHorizontalSpace = true;
        rtLinuxData.grabExcessVerticalSpace = true;
        rtLinuxChkbox.setLayoutData(rtLinuxData);
        rtLinuxChkbox.setText(OS_CHANGER_RTLINUX);
        rtLinuxChkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Mirrors the QNX listener with the roles of qnxChkbox and rtLinuxChkbox swapped.
                // Both listeners share posixChkbox and the single POSIX_INTERFACE token between
                // them.
                if (rtLinuxChkbox.getSelection())
                {
                    selections.add("RTLINUX_INTERFACE");
                    posixChkbox.setSelection(true);
                    posixChkbox.setEnabled(false);
                    if (!selections.contains("POSIX_INTERFACE"))
                    {
                        selections.add("POSIX_INTERFACE");
                    }
                    
                }
                else
                {
                    selections.remove("RTLINUX_INTERFACE");
                    // Checking QNX, then RTLinux, then unchecking RTLinux keeps POSIX, because QNX
                    // is still checked. Unchecking QNX afterwards then releases POSIX through the
                    // QNX listener.
                    if (!qnxChkbox.getSelection())
                    {
                        posixChkbox.setSelection(false);
                        posixChkbox.setEnabled(true);
                        selections.remove("POSIX_INTERFACE");
                    }
                
                }
            }
        });
        
        /* set the control for the wizard */
        setControl(composite);

        /* assign a context help id to the wizard */
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage()
    {
        ((StandaloneWizard) getWizard()).setSelections(selections);
       
        // In JFace, canFlipToNextPage also calls getNextPage, so setSelections may run whenever
        // the buttons are updated, not only when Next is pressed. It is handed the selections
        // field itself; this method makes no copy.
        return super.getNextPage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete()
    {
        // Returning a constant makes the page count as complete even with no interface checked.
        // The framework reads this method, so the earlier setPageComplete(false) call does not
        // change the result.
        return true;
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        // call the implementation in base class
        super.setVisible(visible);

        // if page is visible
        if (visible)
        {
            // Compared with exact, case-sensitive equals. A value that matches no branch falls to
            // the final else, which only re-enables boxes and unchecks none.
            String targetOs = ((StandaloneWizard) getWizard()).getTargetOs();
            // Target Nucleus: nucleusChkbox is unchecked and locked, and the other listed boxes
            // are re-enabled in case an earlier visit with another target had locked them.
            if(targetOs.equals("Nucleus"))
            {
                // setSelection does not fire the box's listener, so the token must be removed from
                // selections explicitly below. Otherwise NUCLEUS_INTERFACE would stay in the list
                // while its box shows unchecked.
                nucleusChkbox.setSelection(false);
                nucleusChkbox.setEnabled(false);
                selections.remove("NUCLEUS_INTERFACE");
                vxworksChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                windowsChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);
            }
            else if(targetOs.equals("micro-ITRON"))
            {
                // Target micro-ITRON follows the same three steps: uncheck, lock, remove
                // UITRON_INTERFACE by hand.
                uitronChkbox.setSelection(false);
                uitronChkbox.setEnabled(false);
                selections.remove("UITRON_INTERFACE");
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                windowsChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);
            }
            else if(targetOs.equals("ThreadX"))
            {
                // Target ThreadX: THREADX_INTERFACE is dropped here because the listener does not
                // run on setSelection.
                threadxChkbox.setSelection(false);
                threadxChkbox.setEnabled(false);
                selections.remove("THREADX_INTERFACE");
                uitronChkbox.setEnabled(true);
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                windowsChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);
            }
            else if(targetOs.equals("FreeRTOS"))
            {
                // Target FreeRTOS: uncheck, lock, drop FREERTOS_INTERFACE, then re-enable the
                // listed boxes.
                freeRTOSChkbox.setSelection(false);
                freeRTOSChkbox.setEnabled(false);
                selections.remove("FREERTOS_INTERFACE");
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);
            }
            else if(targetOs.equals("UCOS"))
            {
                // Target UCOS: same pattern with UCOS_INTERFACE.
                uCOSChkbox.setSelection(false);
                uCOSChkbox.setEnabled(false);
                selections.remove("UCOS_INTERFACE");
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);              
            }
            else if(targetOs.equals("QNX"))
            {
                // Target QNX: if QNX had been checked, its removal returns true and POSIX is
                // released as well, unless RTLinux is checked. If QNX was never checked, POSIX is
                // left untouched, including a POSIX box the user checked by hand.
                qnxChkbox.setSelection(false);
                qnxChkbox.setEnabled(false);
                // setSelection does not fire the QNX listener, so POSIX is released here as
                // unchecking QNX does, unless RTLinux still needs it.
                if (selections.remove("QNX_INTERFACE") && !rtLinuxChkbox.getSelection())
                {
                    posixChkbox.setSelection(false);
                    posixChkbox.setEnabled(true);
                    selections.remove("POSIX_INTERFACE");
                }
                // rtLinuxChkbox is re-enabled here, so a later RTLinux click can still lock POSIX
                // through its own listener.
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);              
            }
            else if(targetOs.equals("RT Linux"))
            {
                // Target RT Linux: rtLinuxChkbox is unchecked and locked; its token and POSIX are
                // handled as the comment below states.
                rtLinuxChkbox.setSelection(false);
                rtLinuxChkbox.setEnabled(false);
                // As for QNX above: POSIX is released unless QNX still needs it.
                if (selections.remove("RTLINUX_INTERFACE") && !qnxChkbox.getSelection())
                {
                    posixChkbox.setSelection(false);
                    posixChkbox.setEnabled(true);
                    selections.remove("POSIX_INTERFACE");
                }
                // qnxChkbox stays enabled, so QNX can still be checked and its listener locks
                // POSIX again.
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
            }
            
            else
            {
                // An unmatched target unchecks nothing and removes no tokens, so selections from
                // earlier visits are kept.
                vxworksChkbox.setEnabled(true);
                nucleusChkbox.setEnabled(true);
                threadxChkbox.setEnabled(true);
                uitronChkbox.setEnabled(true);
                windowsChkbox.setEnabled(true);
                freeRTOSChkbox.setEnabled(true);
                uCOSChkbox.setEnabled(true);
                qnxChkbox.setEnabled(true);
                rtLinuxChkbox.setEnabled(true);
            }
            // Runs after every branch, so each time the page is shown, focus is moved to
            // posixChkbox, the first selectable row.
            posixChkbox.forceFocus();
        }
    }
    
    
}
