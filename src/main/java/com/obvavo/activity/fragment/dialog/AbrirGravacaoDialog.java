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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the recordings folder newest first and reports a tap on a file to the listener; a long
 * press opens a confirmation that deletes the file.
 */
public class AbrirGravacaoDialog extends DialogFragment {

	public static final String TAG = "AbrirGravacaoDialog";
	
	/**
	 * Indica se a reprodução das notas será ou não feita com uma repetição para cada nota gravada.
	 */
	public boolean comRepeticao;
	
	public ArrayList<File> listaDeGravacoes;
	
	/**
	 * <p>Listener para ser notificado quando:</p>
	 * <ul>
	 * 	<li>uma gravação foi selecionada;</li>
	 * </ul>
	 */
	public EscolheuGravacaoListener listener;
	
	
	/**
	 * Used by Android when it recreates the dialog, for example after a configuration change. The
	 * listener given to the other constructor is then gone, so onCreate closes the dialog.
	 */
	public AbrirGravacaoDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			dismiss();
		}
	}

	/**
	 * Construtor.
	 * @param listener o listener para ser notificado quando seleciona a gravação
	 * @param comRepeticao indica se a reprodução das notas será feita com repetição para cada nota gravada ou não
	 */
	public AbrirGravacaoDialog(EscolheuGravacaoListener listener, boolean comRepeticao) {
		this.listener = listener;
		this.comRepeticao = comRepeticao;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
		      //Obtém e cria o diretório se não existir
			  String rootSdcard = Environment.getExternalStorageDirectory().toString();
		      // The same folder path is used by the MIDI open and save dialogs, so the three must
		      // be changed together.
		      File diretorioGravacoes = new File(rootSdcard + "/" + "ObvaVo/Records");
		      
		      // faz uma verificação se o diretório já existe e o cria em caso negativo
		      if(diretorioGravacoes.mkdirs()) {
		    	  // Posted so the toast is shown after onCreateDialog returns; mkdirs returns true
		    	  // only when the folder did not exist, so an empty list is expected in that case.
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
		      // null when the folder cannot be listed (for example a file holds its name): no items
		      if (arrayGravacoes == null) arrayGravacoes = new File[0];
		      
		      // Ordenando por data de gravação
		      Arrays.sort(arrayGravacoes, new Comparator<File>() {
					// Ascending by lastModified, so index 0 is the oldest; the loop below reverses
					// it.
					public int compare(File o1, File o2) {
						return Long.valueOf(o1.lastModified()).
								compareTo(Long.valueOf(o2.lastModified())); 
					}
		      });
	      
		      // o array que conterá o nome das gravacoes
		      String[] itensListView = new String[arrayGravacoes.length];
		      
		      // Filled in the same order as itensListView, so a list position maps straight to the
		      // file shown at that position.
		      listaDeGravacoes = new ArrayList<File>();
		      
		      // da mais recente para a mais antiga
		      for( int i = arrayGravacoes.length - 1, j = 0 ; i >= 0; i--, j++ ) {
		    	  listaDeGravacoes.add(arrayGravacoes[i]);
		    	  itensListView[j] = arrayGravacoes[i].getName();
		      }
		      
		      builder.setItems(itensListView, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called with the File only; its content is not read or
						// checked here.
						listener.onEscolheuGravacao(listaDeGravacoes.get(which));					
					}
				});
		} else {
			// An empty list still gives the dialog the ListView that the long press is set on.
			builder.setItems(new String[0], null);
		}
		
	    // Add action buttons and title
		builder.setTitle(getResources().getString(
				comRepeticao ?
					R.string.titulo_dialog_reproduzir_gravacao_com_repeticao
					:
					R.string.titulo_dialog_reproduzir_gravacao))
	           .setNegativeButton(R.string.cancelar_dialog_reproduzir_gravacao,
	        		   new DialogInterface.OnClickListener() {
	        	   			@Override
						public void onClick(DialogInterface dialog, int which) {
	        	   				// Nothing for here
	        	   			}
	        		    });
	    
	    // Getting the created alert dialog
	    AlertDialog dialog = builder.create();
	    
	    /*
	     * Menu de opções para a ListView 
	     */
	    dialog.getListView(); // garante que a ListView é inicializada
	    // When storage is not mounted the list is empty, so no item can be long pressed.
	    dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				final File arquivoGravacao = listaDeGravacoes.get(position);
				
				  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				    builder.setTitle(R.string.titulo_dialog_excluir_gravacao)
				           .setMessage(arquivoGravacao.getName())
				           .setPositiveButton(R.string.ok_dialog_excluir_gravacao,
				        		   new DialogInterface.OnClickListener() {
				        		   
				        		   // Holds the file captured through create(), which returns this
				        		   // same instance so it can be passed inline to
				        		   // setPositiveButton.
				        		   private File arquivoGravacao;
				        		   
				        		   private DialogInterface.OnClickListener create(File arquivoGravacao) {
				        			   this.arquivoGravacao = arquivoGravacao;
				        			   return this;
				        		   }
				        		   
									public void onClick(DialogInterface dialog,
											int which) {
										arquivoGravacao.delete(); // excluindo arquivo de disco
										// Closes the list after deleting, so a stale entry for the
										// removed file is never shown; the next opening lists the
										// folder again.
										dismiss(); // retornando
									}
				           		  }.create(arquivoGravacao))
				           .setNegativeButton(R.string.cancelar_dialog_excluir_gravacao,
				        		   null);  // se cancelou não faz nada
				    // Create the AlertDialog object and show it
				    builder.create().show();
					
				    // Returning true consumes the long press, so the normal item click does not
				    // fire and open the recording too.
				    return true;
			}
		});
	    
	    return dialog;
	    
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	
	public interface EscolheuGravacaoListener {
		public void onEscolheuGravacao(File gravacao);
	}

}
