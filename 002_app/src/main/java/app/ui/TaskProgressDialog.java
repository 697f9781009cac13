/*
 * Shows a modal progress window that runs through an array of TacheRun tasks one at a time.
 * initLayout shows the first non-null task and starts a 500 ms Swing timer. The timer's
 * ProgressTickListener polls that task via confirm() and advances with cancel() and showTask(),
 * while initLayout blocks in setVisible(true). The dialog is hidden when no tasks remain, or by
 * onAbandon, which is reached from the button or a close request. taskIndex and currentTask are
 * state shared between the dialog and its listeners.
 */
package app.ui;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Timer;

import Langues.Trd;
import IHM.BpRollover;
import IHM.DlgEditDatas;
import Lib.TacheRun;

public class TaskProgressDialog extends DlgEditDatas {

   private int taskTotal = 0;
   private boolean showCount = false;
   /**
    * Set by onAbandon once any non-null task is force-stopped; initLayout returns its negation.
    */
   private boolean aborted = false;
   /**
    * Next array slot cancel() will read; it only grows, so each task is taken once.
    */
   private int taskIndex = 0;
   private TacheRun[] tasks;
   TacheRun currentTask;
   Timer timer;
   private String countSuffix;
   private String lastMessage;
   private boolean abandonable;

   private JLabel countLabel;

   private JLabel messageLabel;

   private BpRollover abandonButton;

   private JProgressBar progressBar;

   public TaskProgressDialog(Window window, TacheRun ... ts) {
      this(window, true, ts);
   }

   /**
    * registerKeys must run first because it creates the button configured next; with abandonable
    * false the button is hidden and onAbandon ignores clicks and close requests.
    */
   public TaskProgressDialog(Window dialogComponent, boolean abandonable, TacheRun ... ts) {
      super(dialogComponent);
      registerKeys();
      this.abandonButton.setVisible(abandonable);
      this.abandonButton.setText("Abandon");
      this.abandonable = abandonable;
      this.setLocationRelativeTo(this.getParent());
      this.tasks = ts;
      this.taskIndex = 0;
   }

   /**
    * Starts the bar indeterminate, since confirm() only switches it to determinate once progress
    * exceeds zero; the count label appears only when the task asks for a counter.
    */
   void showTask(TacheRun task) {
      this.progressBar.setMinimum(0);
      this.progressBar.setMaximum(task.getProgressMax());
      this.taskTotal = task.getProgressMax();
      this.currentTask = task;
      this.setTitle(this.currentTask.getTitre());
      this.messageLabel.setText(this.currentTask.getInfo1());
      this.showCount = task.isAfficherCompteur();
      Trd.traductionDesktopApp(this);
      this.progressBar.setIndeterminate(true);
      if(this.showCount) {
         this.countSuffix = " / " + String.valueOf(this.taskTotal);
         this.countLabel.setVisible(true);
      } else {
         this.countLabel.setVisible(false);
      }

      this.pack();
   }

   /**
    * Builds the components and a modal, undecorated, fixed-size window that does not close itself
    * (operation 0), stacking message, bar, count and button; in the layout -1 and -2 mean default
    * and preferred size and 32767 lets a component stretch.
    */
   private void registerKeys() {
      this.progressBar = new JProgressBar();
      this.messageLabel = new JLabel();
      this.abandonButton = new BpRollover();
      this.countLabel = new JLabel();
      this.setDefaultCloseOperation(0);
      this.setTitle("dfdfg");
      this.setIconImage(null);
      this.setModal(true);
      this.setUndecorated(true);
      this.setResizable(false);
      this.addWindowListener(new WindowCloseListener3(this));
      this.messageLabel.setFont(new Font("Tahoma", 1, 11));
      this.messageLabel.setHorizontalAlignment(0);
      this.abandonButton.setText("OK");
      this.abandonButton.setFont(new Font("Tahoma", 1, 11));
      this.abandonButton.setIconTextGap(0);
      this.abandonButton.setRacineNomRessource("btn");
      this.abandonButton.addMouseListener(new AbandonClickListener(this));
      this.countLabel.setFont(new Font("Tahoma", 1, 11));
      this.countLabel.setHorizontalAlignment(0);
      GroupLayout groupLayout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(groupLayout);
      groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(Alignment.TRAILING).addComponent(this.countLabel, Alignment.LEADING, -1, 489, 32767).addGroup(Alignment.LEADING, groupLayout.createSequentialGroup().addGap(47).addComponent(this.progressBar, -2, 376, -2)).addComponent(this.messageLabel, Alignment.LEADING, -1, 489, 32767).addGroup(Alignment.LEADING, groupLayout.createSequentialGroup().addGap(199).addComponent(this.abandonButton, -2, 84, -2))).addContainerGap()));
      groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup().addContainerGap(32, 32767).addComponent(this.messageLabel, -2, 24, -2).addGap(18).addComponent(this.progressBar, -2, -1, -2).addGap(18).addComponent(this.countLabel, -2, 21, -2).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.abandonButton, -2, -1, -2).addContainerGap()));
      this.pack();
   }

   /**
    * Force-stops each non-null task, started or not, then hides the dialog so initLayout's
    * blocking setVisible(true) returns; the event is unused, hence the null from onWindowClosing.
    */
   void onAbandon(MouseEvent evt) {
      if(this.abandonable) {
         TacheRun[] taskArray = this.tasks;
         int count = taskArray.length;

         for(int i = 0; i < count; ++i) {
            TacheRun task = taskArray[i];
            if(task != null) {
               task.stopForce();
               this.aborted = true;
            }
         }

         this.setVisible(false);
      }

   }

   void onWindowClosing(WindowEvent evt) {
      this.onAbandon((MouseEvent)null);
   }

   /**
    * Returns true at once if no non-null task exists; otherwise the modal call blocks until the
    * dialog is hidden, and the result tells whether the run ended without an abandon.
    */
   public boolean initLayout() {
      this.currentTask = this.cancel();
      if(this.currentTask != null) {
         this.showTask(this.currentTask);
         this.timer = new Timer(500, new ProgressTickListener(this));
         this.timer.start();
         this.setVisible(true);
      }

      return !this.aborted;
   }

   /**
    * Polled each tick: progress 0 keeps the bar indeterminate and any higher value makes it
    * determinate; with a counter, progress 3 of maximum 10 shows "3 / 10", while 0 shows nothing.
    */
   final void confirm() {
      if(this.currentTask != null) {
         if(this.currentTask.getProgress() > 0 && this.progressBar.isIndeterminate()) {
            this.progressBar.setIndeterminate(false);
         } else if(!this.progressBar.isIndeterminate() && this.currentTask.getProgress() == 0) {
            this.progressBar.setIndeterminate(true);
         }

         // A running task may change its maximum; the bar and suffix follow.
         if(this.currentTask.getProgressMax() != this.taskTotal) {
            this.taskTotal = this.currentTask.getProgressMax();
            this.progressBar.setMaximum(this.taskTotal);
            if(this.showCount) {
               this.countSuffix = " / " + String.valueOf(this.taskTotal);
            }
         }

         this.progressBar.setValue(this.currentTask.getProgress());
         if(this.showCount) {
            if(this.currentTask.getProgress() > 0) {
               this.countLabel.setText(String.valueOf(this.currentTask.getProgress() + this.countSuffix));
            } else {
               this.countLabel.setText("");
            }
         }

         // The label is rewritten only when the text changes; a null text keeps the previous
         // message.
         if(this.currentTask.getInfo1() != null && !this.currentTask.getInfo1().equals(this.lastMessage)) {
            this.lastMessage = this.currentTask.getInfo1();
            this.messageLabel.setText(this.lastMessage == null?"":this.lastMessage);
         }

      }
   }

   // Returns the next non-null task, or null when none remain.
   final TacheRun cancel() {
      // Once taskIndex reaches the array length every call returns null.
      TacheRun task = null;

      while(this.taskIndex < this.tasks.length) {
         task = this.tasks[this.taskIndex++];
         if(task != null) {
            break;
         }
      }

      return task;
   }


}
