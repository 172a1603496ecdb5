package com.obvavo.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvavo.R;
import com.obvavo.app.media.midi.MidiFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Same listing as AbrirGravacaoDialog, but the chosen file is parsed as a MidiFile before the
 * listener is called, and cancel and storage errors are also reported.
 */
public class AbrirGravacaoDialogMIDI extends DialogFragment {

	public static final String TAG = "AbrirGravacaoDialogMIDI";
	
	/**
	 * Verdadeiro para adicionar uma repetição para cada nota tocada
	 */
	public boolean comRepeticao;
	
	public ArrayList<File> listaDeGravacoes;
	
	/**
	 * <p>Listener para ser notificado quando:</p>
	 * <ul>
	 * 	<li>uma gravação foi selecionada;</li>
	 * 	<li>a escolha foi cancelada;</li>
	 * 	<li>o disco não pôde ser aberto.</li>
	 * </ul>
	 */
	public EscolheuGravacaoMIDIListener escolheuGravacaoMIDIListener;
	
	
	/**
	 * Used by Android when it recreates the dialog, for example after a configuration change. The
	 * listener given to the other constructor is then gone, so onCreate closes the dialog.
	 */
	public AbrirGravacaoDialogMIDI() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (escolheuGravacaoMIDIListener == null) {
			dismiss();
		}
	}

	/**
	 * Construtor.
	 * @param escolheuGravacaoMIDIListener
	 * @param comRepeticao indica se será então adicionado uma repetição a cada nota tocada ou não
	 */
	public AbrirGravacaoDialogMIDI(EscolheuGravacaoMIDIListener escolheuGravacaoMIDIListener, boolean comRepeticao) {
		this.escolheuGravacaoMIDIListener = escolheuGravacaoMIDIListener;
		this.comRepeticao = comRepeticao;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
		      //Obtém e cria o diretório se não existir
			  String rootSdcard = Environment.getExternalStorageDirectory().toString();
		      // Must match the folder SalvarGravacaoDialogMIDI writes to, or saved recordings will
		      // not appear here.
		      File diretorioGravacoes = new File(rootSdcard + "/" + "ObvaVo/Records");
		      
		      // faz uma verificação se o diretório já existe e o cria em caso negativo
		      if(diretorioGravacoes.mkdirs()) {
		    	  // mkdirs returns true only when the folder had to be created, meaning there are
		    	  // still no recordings to list.
		    	  new Handler().post(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), R.string.msg_ainda_sem_gravacoes, Toast.LENGTH_LONG).show();
						}
					});
		      }
		      
		      /*
		       * Lista as gravacões
		       */
		      File[] arrayGravacoes = diretorioGravacoes.listFiles();
		      // null when the folder cannot be listed (for example a file holds its name)
		      if (arrayGravacoes == null) {
		    	  escolheuGravacaoMIDIListener.onErroAoAbrirDisco();
		    	  arrayGravacoes = new File[0];
		      }
		      
		      // Ordenando por data de gravação
		      Arrays.sort(arrayGravacoes, new Comparator<File>() {
					// Sorts oldest first by lastModified; the loop below fills the lists in
					// reverse so the newest shows at the top.
					public int compare(File o1, File o2) {
						return Long.valueOf(o1.lastModified()).
								compareTo(Long.valueOf(o2.lastModified())); 
					}
		      });
	      
		      // o array que conterá o nome das gravacoes
		      String[] itensListView = new String[arrayGravacoes.length];
		      
		      // Kept in the same order as the displayed names, so `which` and `position` index it
		      // directly.
		      listaDeGravacoes = new ArrayList<File>();
		      
		      // da mais recente para a mais antiga
		      for( int i = arrayGravacoes.length - 1, j = 0 ; i >= 0; i--, j++ ) {
		    	  listaDeGravacoes.add(arrayGravacoes[i]);
		    	  itensListView[j] = arrayGravacoes[i].getName();
		      }
		      
		      builder.setItems(itensListView, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Any file in the folder is parsed, whatever its extension; a parse
							// failure goes to the catch and the listener is not called.
							MidiFile gravacaoSelecionada = new MidiFile(listaDeGravacoes.get(which));
							// Suffix check is case sensitive: "x.MID" gives false even though it
							// parsed as a MidiFile.
							boolean ehMIDI = listaDeGravacoes.get(which).getName().endsWith(".mid");
							escolheuGravacaoMIDIListener.onEscolheuGravacao(gravacaoSelecionada, ehMIDI);
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
				});
		} else {
			// Called during onCreateDialog, before the dialog is shown; the empty list still lets
			// the dialog open with only its title and cancel button.
			escolheuGravacaoMIDIListener.onErroAoAbrirDisco();
			builder.setItems(new String[0], null);
		}
		
	    // Adiciona botões e título do dialog
		builder.setTitle(getResources().getString(
				comRepeticao ?
					R.string.titulo_dialog_reproduzir_gravacao_com_repeticao
					:
					R.string.titulo_dialog_reproduzir_gravacao))
	           .setNegativeButton(R.string.cancelar_dialog_reproduzir_gravacao,
	        		   new DialogInterface.OnClickListener() {
	        	   			// The cancel button and onCancel both notify
	        	   			// onCancelouEscolherGravacao; back press or touching outside goes
	        	   			// through onCancel.
	        	   			@Override
						public void onClick(DialogInterface dialog, int which) {
	        	   				// se clicou cancel, notifica o listener
	        	   				escolheuGravacaoMIDIListener.onCancelouEscolherGravacao();
	        	   			}
	        		    });
	    
	    // Getting the created alert dialog
	    AlertDialog dialog = builder.create();
	    
	    /*
	     * Menu de opções para a ListView 
	     */
	    dialog.getListView(); // garante que a ListView é inicializada
	    dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position comes from the list built above, so it indexes listaDeGravacoes in the
				// displayed order.
				final File arquivoGravacao = listaDeGravacoes.get(position);
				
				  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				    builder.setTitle(R.string.titulo_dialog_excluir_gravacao)
				           .setMessage(arquivoGravacao.getName())
				           .setPositiveButton(R.string.ok_dialog_excluir_gravacao,
				        		   new DialogInterface.OnClickListener() {
				        		   
				        		   private File arquivoGravacao;
				        		   
				        		   private DialogInterface.OnClickListener create(File arquivoGravacao) {
				        			   this.arquivoGravacao = arquivoGravacao;
				        			   return this;
				        		   }
				        		   
									public void onClick(DialogInterface dialog,
											int which) {
										arquivoGravacao.delete(); // excluindo arquivo de disco
										// Closes the list after deleting so the removed entry is
										// not shown again.
										dismiss(); // retornando
									}
				           		  }.create(arquivoGravacao))
				           .setNegativeButton(R.string.cancelar_dialog_excluir_gravacao,
				        		   null);  // se cancelou não faz nada
				    // Create the AlertDialog object and show it
				    builder.create().show();
					
				    // Consumes the long press so the item click, which would open the recording,
				    // does not also fire.
				    return true;
			}
		});
	    
	    return dialog;
	    
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		super.onCancel(dialog);
		
		// notifica o listener 
		escolheuGravacaoMIDIListener.onCancelouEscolherGravacao();
		
	}
	
public interface EscolheuGravacaoMIDIListener {
	public void onEscolheuGravacao(MidiFile gravacao, boolean ehMIDI);
	public void onCancelouEscolherGravacao();
	public void onErroAoAbrirDisco();
}

}
