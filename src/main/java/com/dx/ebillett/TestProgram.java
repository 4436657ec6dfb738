package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Demonstrasjonsprogram
 */
public class TestProgram extends JPanel{
   private JLabel label = new JLabel("Hvem er du?");
   // Konstruktør
   public TestProgram(){
      // FlowLayout lays the label and button out in a row and wraps them when the width runs out.
      super(new FlowLayout()); // Bruker FlowLayout, flyter ut innhold etter hvert som det blir plass
      add(label);
      JButton knapp = new JButton("Trykk på meg");
      add(knapp);
      knapp.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            // Ber brukeren om å skrive inn sitt yndlingsdyr
            SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getFrame(TestProgram.this),
               "", "Hva er ditt yndlingsdyr?");
            // A null answer (cancelled) leaves the label unchanged, while an empty string falls
            // through to the last branch.
            String navn = dialog.getInput();
            if (navn != null){
               settNavn(navn);
            }
         }
      });
   }
   // Setter tekst i label ut fra hvilket dyr brukeren oppga
   public void settNavn(String dyr){
      // The checks run in order on lower-cased text, so input that contains both "hest" and "katt"
      // gets the "hest" reply.
      if (dyr.toLowerCase().contains("hest")){
         label.setText("Det er morsomt å ri");
      } else if (dyr.toLowerCase().contains("hund")){
         label.setText("De er veldig søte");
      } else if (dyr.toLowerCase().contains("katt")){
         label.setText("De er veldig lekne");
      } else {
         label.setText("Er mest glad i katter jeg da");
      }
   }
   // Oppretter et nytt TestProgram objekt og setter den inn i et JFrame
   public static void main(String[] args){
      TestProgram program = new TestProgram();
      GuiUtil.createFrame(program, 400, 300);
   }
}
