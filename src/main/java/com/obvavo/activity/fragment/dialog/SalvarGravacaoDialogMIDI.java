package com.obvavo.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvavo.R;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Asks for a file name, with a date-based default, and writes the recorded tracks as a MIDI file
 * into the recordings folder.
 */
public class SalvarGravacaoDialogMIDI extends DialogFragment {
	
	public static final String TAG = "SalvarGravacaoDialogMIDI";
	
	private GravacaoMIDIDialogListener gravacaoMIDIDialogListener;
	private ArrayList<MidiTrack> midiTracks;
	private View root;
	private EditText etNomeGravacao;
	private String nome;
	
    /**
     * Used by Android when it recreates the dialog, for example after a configuration change. The
     * listener given to the other constructor is then gone, so onCreate closes the dialog.
     */
    public SalvarGravacaoDialogMIDI() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (gravacaoMIDIDialogListener == null) {
            dismiss();
        }
    }

    public SalvarGravacaoDialogMIDI(ArrayList<MidiTrack> midiTracks, GravacaoMIDIDialogListener gravacaoMIDIDialogListener) {
        this.midiTracks = midiTracks;
        this.gravacaoMIDIDialogListener = gravacaoMIDIDialogListener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        root = getActivity().getLayoutInflater().inflate(R.layout.dialog_salvar_gravacao, null);
        etNomeGravacao = (EditText)root.findViewById(R.id.etNomeGravacao);
        etNomeGravacao.setText(getNomeDefault());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root)
	           .setTitle(getResources().getString(R.string.titulo_dialog_salvar_gravacao))
               .setPositiveButton(R.string.ok_dialog_salvar_gravacao, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   	try {
                	   		nome = etNomeGravacao.getText().toString();
                	   		// Appends ".mid" only when missing, e.g. "valsa" becomes "valsa.mid"
                	   		// and "valsa.mid" stays the same; the check is case sensitive.
                	   		nome = nome.endsWith(".mid") ? nome : nome + ".mid";
                	   		// The name is not checked for path separators or emptiness; an empty
                	   		// field saves as ".mid".
                	   		if ( salvarMIDIDisco(nome) ) {
                	   			gravacaoMIDIDialogListener.onGravacaoSalvaComSucesso();
                	   		} else {
                	   			gravacaoMIDIDialogListener.onFalhasAoSalvarGravacao();
                	   		}
                	   	} catch (Exception e) {
                	   		// Exceptions other than the IOException caught in salvarMIDIDisco end
                	   		// here, and then neither success nor failure is reported to the
                	   		// listener.
                	   		e.printStackTrace();
                	   	}
                   }
               })
               .setNegativeButton(R.string.cancelar_dialog_salvar_gravacao,
            		   new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                gravacaoMIDIDialogListener.onGravacaoCancelada();
                            }
                        });
        return builder.create();
    }
    
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	gravacaoMIDIDialogListener.onGravacaoCancelada();
    }
    
	/**
	 * @return o nome default da gravacao no formato yyyy-MM-dd HH-mm-ss.mid
	 */
	private static String getNomeDefault() {
		Calendar cal = Calendar.getInstance();
		// Uses hyphens in the time instead of colons, e.g. "2000-01-31 14-05-09", so the default
		// name is valid on file systems that reject ':'.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		
		return sdf.format(cal.getTime()) + ".mid";
	}
	
	/**
	 * Faz a gravacao MIDI em disco.
	 * @param caminho o nome do arquivo da gravação
	 * @return true, se tudo ocorreu corretamente; false, caso contrário
	 */
	private boolean salvarMIDIDisco(String caminho) {
		
		// Stays false when storage is not mounted or the write fails, and onFalhasAoSalvarGravacao
		// is then called.
		boolean res = false;
		
		/*
		 * O path é hardcoded por enquanto
		 */
		if ( Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ) {
	      //Obtém e cria o diretório se não existir
		  String rootSdcard = Environment.getExternalStorageDirectory().toString();
	      // Must match the folder the open dialogs list from.
	      File diretorio = new File(rootSdcard + "/" + "ObvaVo/Records");
	      
	      // faz uma verificação se o diretório já existe e o cria em caso negativo
	      if(diretorio.mkdirs()) {
	    	  new Handler().post(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), R.string.msg_diretorio_criado, Toast.LENGTH_LONG).show();
					}
				});
	      }
	      
	      // monta o MidiFile com as MidiTracks gravadas
	      MidiFile midi = new MidiFile(480, midiTracks);
	      
	      // arquivo a ser salvo
	      File output = new File(diretorio.toString() + "/" + caminho);
	      
	      // tenta gravar em disco
	      try {
			midi.writeToFile(output);
			res = true;
	      } catch ( IOException e ) {
	    	  e.printStackTrace();
	      }
	      
		} 
		
		return res;
		
	}
	
	
	public interface GravacaoMIDIDialogListener {
		public void onGravacaoCancelada();
		public void onGravacaoSalvaComSucesso();
		public void onFalhasAoSalvarGravacao();
	}

}
