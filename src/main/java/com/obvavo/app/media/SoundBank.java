/*
 * Manages a single shared SoundPool that plays keyboard and bass samples stored as .ogg assets,
 * with all state held in static fields. inicializar must run first: it creates the pool and the
 * key-to-sound map, then builds the loader, which fills the map with placeholder entries.
 * carregarTodosSonsMultiThread then loads keyboard and bass assets on two threads and reports
 * progress through the listener. playSound looks up a key, starts a stream and counts it, while
 * stopSound fades the stream out on its own thread before stopping it. When all slots are busy,
 * the oldest fading stream is stopped to free one.
 */
package com.obvavo.app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.SystemClock;

import com.obvavo.app.Baixo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundBank {

    public static final String TAG = "SoundBank";

    /**
     * Passed to SoundPool as its maximum stream count, and also the threshold
     * possivelPararStreamsFade compares the active count against.
     */
    public static final int NUM_AUDIO_TRACKS_AO_MESMO_TEMPO = 6;

    /** Caminho base para todo audio do app */
    public static String caminhoBase = "audio/hi/";

    /** Caminho base para os sons dos baixos. É necessário
     * concatetar caminhoBase+caminhoBaseBaixos+nomeBaixoSom+.ogg
     */
    public static String caminhoBaseBaixos = "baixos/bs/";

    /** Caminho base para os sons do teclado. É necessário
     * concatetar caminhoBase+caminhoBaseTeclado+idTecla+.ogg
     */
    public static String caminhoBaseTeclado = "teclado/leticce/";

    /** Nos nomes de sons de baixo, na última casa vamos concatenar a variação dos audios
     * para formato final no nome do arquivo, assim temos:
     *   É necessário concatetar caminhoBase+caminhoBaseBaixos+nomeBaixoSom+numero(variacao)+.ogg
     */
    public static String[] variacaoArray = {"2", "2" , "3", "4", "7"};

    public static final String FORMATO_AUDIO = ".ogg";

    /**
     * Streams that are fading out, oldest first. A copy-on-write list is used because fade threads
     * remove entries while the caller's thread adds and iterates.
     */
    public static CopyOnWriteArrayList<Integer> fadeStreamIDs = new CopyOnWriteArrayList<>();
    /**
     * Counts streams started by playSound and not yet stopped here. It goes down when a fade
     * finishes, when a fading stream is cut short, or in onStop.
     */
    public static int qntStreamAtivos = 0;

    public static HashMap<String, ValorSoundMap> soundMap = null;
    public static SoundPool soundPool = null;
    public static Context context = null;

    public static boolean executando = true;

    public static CarregadorSonsMultiThread carregadorSonsMultiThread;

    public static float volumeTeclado = 1.0f;
    public static float volumeBaixos = 1.0f;

    public static void inicializar(CarregadorSonsMultiThread.CarregadorSonsMultiThreadListener carregadorSonsMultiThreadListener, Context context){
        SoundBank.context = context;
        // The pool and the map must exist before the loader is built, because its constructor
        // writes placeholders into soundMap and registers a listener on soundPool.
        soundPool = new SoundPool(NUM_AUDIO_TRACKS_AO_MESMO_TEMPO, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<String, ValorSoundMap>();
        carregadorSonsMultiThread = new CarregadorSonsMultiThread(carregadorSonsMultiThreadListener);

    }

    /**
     * Toca um som a partir de uma chave pre setada(pre cadastrada no SoundBank)
     * O parametro ehTecla é usado para setar o volume final.
     * Se o valor ehTecla for true o volume é setado a partir do volumeTeclado
     * @param chave chave do som a ser tocado.
     * @param ehTecla Se for true toca o som com volume similar do piano se for false o volume utilizado
     *                sera o mesmo utilizado no baixos.
     * @return id do stream retornado pelo SoundPool, ou -1 em caso de erro.
     */
    public static int playSound(String chave, boolean ehTecla) {
        int streamID = -1;
        try {
            // An unknown key yields null, so the next line throws, the exception is caught and -1
            // is returned.
            ValorSoundMap valorSoundMap = soundMap.get(chave);
            int soundID = valorSoundMap.soundID;
            float volume = ehTecla ? volumeTeclado : volumeBaixos;
            // Frees a slot before starting a new stream once six are counted, so SoundPool does
            // not have to pick a stream to drop on its own.
            possivelPararStreamsFade();
            streamID = soundPool.play(soundID, volume, volume, 1000, 0, 1);
            // SoundPool returns 0 when it cannot play. That 0 is returned as-is but is not counted
            // as active.
            if(streamID != 0){
                qntStreamAtivos++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return streamID;
    }

    public static void stopSound(final int streamID, boolean ehTecla) {
        stopSound(streamID, ehTecla ? volumeTeclado:volumeBaixos);
    }

    public static void stopSound(final int streamID, float volume) {
        // The id is added before the fade starts. This lets possivelPararStreamsFade stop it
        // early, in which case the fade thread's own removal finds nothing and does not decrement
        // the count a second time.
        fadeStreamIDs.add(streamID);
        new FadeThreadBotao(streamID, volume).start();
    }

    public static void possivelPararStreamsFade(){
        if(qntStreamAtivos >= NUM_AUDIO_TRACKS_AO_MESMO_TEMPO){
            if(! fadeStreamIDs.isEmpty()){
                // Removes index 0, the stream that began fading earliest.
                Integer remove = fadeStreamIDs.remove(0);
                soundPool.stop(remove);
                qntStreamAtivos--;
            }
        }
    }

    public static void carregarTodosSonsMultiThread(){
        carregadorSonsMultiThread.start();

    }

    /**
     * i chooses both the name table and the suffix: i 0 reads TERCAS_FILE_SYSTEM, and i 1 to 4
     * read QUINTAS_FILE_SYSTEM. For example, i=2, y=5 gives QUINTAS_FILE_SYSTEM[5] + "3". i must
     * be 0 to 4, or variacaoArray throws.
     */
    public static String getCaminhoSomBaixo(int i, int y){

        String res;
        if(i==0){
            res = Baixo.TERCAS_FILE_SYSTEM[y] + variacaoArray[i];
        }else{
            res = Baixo.QUINTAS_FILE_SYSTEM[y] + variacaoArray[i];
        }

        return res;
    }
    public static void carregarSom(String caminhoSom, String chave, boolean ehTecla){

        try {
            ValorSoundMap valorSoundMapMock = soundMap.get(chave);
            // Loads only when the key is absent. Keys the loader already filled with placeholders
            // are skipped, whether or not they are loaded yet.
            if(valorSoundMapMock == null){
                AssetManager assets = context.getAssets();
                AssetFileDescriptor fd = assets.openFd(caminhoSom);
                soundMap.put(chave, new ValorSoundMap(soundPool.load(fd, 1), ehTecla));
                fd.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keyboard codes are offset by 40, so MIDI 41 gives "1" and 81 gives "41". Bass codes start at
     * 1 and are split into rows of 16. For example, 18 gives 17, then i=1 and y=1. Codes above 80
     * give i=5, which throws in getCaminhoSomBaixo.
     */
    public static String getSoundMapKeyByCodigoMIDI(int codigoMIDI, boolean ehTecla) {
        String chave;

        if(ehTecla){
            chave = String.valueOf(codigoMIDI-40);
        }else{
            int codigoMidiBaixo1 = codigoMIDI - 1;
            int indiceI = codigoMidiBaixo1 / 16;
            int indiceY = codigoMidiBaixo1 % 16;
            chave = getCaminhoSomBaixo(indiceI, indiceY);
        }
        return chave;
    }

    /**
     * Clears all static state so inicializar can be called again. Running fade threads see the
     * null soundPool and quit on their next step.
     */
    public static void release(){
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }
        if(soundMap != null){
            soundMap.clear();
            soundMap = null;
        }
        context = null;
        executando = true;
        carregadorSonsMultiThread = null;

        fadeStreamIDs.clear();
        qntStreamAtivos = 0;

    }

    public static void pararCarregamentoAsync(){
        executando = false;
    }

    /**
     * Fading streams are stopped and subtracted from the active count. The ids in activePlayers
     * are stopped but leave the count unchanged.
     */
    public static void onStop(ArrayList<Integer> activePlayers) {
        for (Integer fadeStreamID : fadeStreamIDs) {
            soundPool.stop(fadeStreamID);
        }
        qntStreamAtivos-=fadeStreamIDs.size();
        fadeStreamIDs.clear();

        if(activePlayers != null){

            for (Integer id : activePlayers) {
                soundPool.stop(id);
            }
        }

    }

    /**
     * Creates a placeholder entry for each of the 80 bass keys and 41 keyboard keys. The two
     * loading threads then fill in soundID on those same objects, so the map gains no new entries
     * while loading.
     */
    public static class CarregadorSonsMultiThread {
        public static final String TAG = "CarregadorSonsMultiThread";

        boolean executando = false;

        int qntJaCarregadaSons = 0;
        /**
         * The divisor for progress. Completion is signalled only when the load-complete count
         * equals this value exactly.
         */
        int qntTotalSons = 89;

        private long tempoInicialCarregamentoGlobal;

        private Thread threadBaixos;
        private Thread threadTeclado;

        CarregadorSonsMultiThreadListener carregadorSonsMultiThreadListener;
        public CarregadorSonsMultiThread(CarregadorSonsMultiThreadListener carregadorSonsMultiThreadListener){
            this.carregadorSonsMultiThreadListener = carregadorSonsMultiThreadListener;

            for (int i = 0; i < 5; i++) {
                for (int y = 0; y < 16; y++) {
                    String chaveSom = getCaminhoSomBaixo(i, y);
                    soundMap.put(chaveSom, new ValorSoundMap(ValorSoundMap.INDEFINIDO, false));
                }
            }

            for (int i = 1; i <= 41; i++) {
                soundMap.put(String.valueOf(i), new ValorSoundMap(ValorSoundMap.INDEFINIDO, true));
            }

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // SoundPool loads asynchronously, so this callback, not the return of load(),
                    // marks a sample as ready. For example, after 44 callbacks the progress is
                    // 44/89 ≈ 0.49.
                    qntJaCarregadaSons++;
                    float porcenteTerminado = (float) qntJaCarregadaSons / qntTotalSons;
                    CarregadorSonsMultiThread.this.carregadorSonsMultiThreadListener.onTerminouCarregarSampler(porcenteTerminado);
                    if (qntJaCarregadaSons == qntTotalSons) {
                        CarregadorSonsMultiThread.this.carregadorSonsMultiThreadListener.onTerminouTodasAsThread();
                    }
                }
            });
        }
        public void stop(){
            executando = false;
        }
        /**
         * Both threads check the flag before each asset, so stop() or a failed load ends them at
         * the next item. The keyboard thread breaks out and the bass thread returns, which has the
         * same effect.
         */
        public void start(){
            executando = true;
            this.threadTeclado = new Thread(new Runnable() {
                private static final String TAG = "ThreadTeclado";
                @Override
                public void run() {
                    for (int i = 1; i <= 41; i++) {
                        if(!executando){
                            break;
                        }
                        carregarSomMultiThread(caminhoBase + caminhoBaseTeclado + String.valueOf(i) + FORMATO_AUDIO, String.valueOf(i), true);
                    }

                }
            });
            this.threadBaixos = new Thread(new Runnable() {
                private static final String TAG = "ThreadBaixos";
                @Override
                public void run() {
                    // Walks the 5 rows of 16 keys in the same order as the constructor, so each
                    // computed key matches an existing placeholder.
                    for (int i = 0; i < 5; i++) {
                        for (int y = 0; y < 16; y++) {
                            if(!executando){
                                return;
                            }
                            String chaveSom = getCaminhoSomBaixo(i, y);
                            carregarSomMultiThread(caminhoBase + caminhoBaseBaixos + chaveSom + FORMATO_AUDIO, chaveSom, false);
                        }
                    }

                }
            });
            tempoInicialCarregamentoGlobal = SystemClock.uptimeMillis();
            threadTeclado.start();
            threadBaixos.start();
        }

        /**
         * Static, so it works on SoundBank's static pool and map rather than on a specific loader
         * instance.
         */
        public static void carregarSomMultiThread(String caminhoSom, String chave, boolean ehTecla){

            try {
                // a entrada mock (soundID -1) é criada no construtor; aqui o som só é carregado
                // se ainda não tiver sido carregado.
                ValorSoundMap valorSoundMapMock = soundMap.get(chave);
                if(valorSoundMapMock.soundID == ValorSoundMap.INDEFINIDO){
                    AssetManager assets = context.getAssets();
                    AssetFileDescriptor fd = assets.openFd(caminhoSom);
                    // The id is written into the shared entry, so playSound sees it through the
                    // map without a new put.
                    valorSoundMapMock.soundID = soundPool.load(fd, 1);
                    fd.close();
                }
            } catch (Exception e) {
                // The first load that fails stops both threads and reports completion through the
                // listener, so the caller is not left waiting for the progress count. After
                // release() there is no loader left to stop or report.
                CarregadorSonsMultiThread carregador = carregadorSonsMultiThread;
                if (carregador != null) {
                    carregador.executando = false;
                    carregador.carregadorSonsMultiThreadListener.onTerminouTodasAsThread();
                }
                e.printStackTrace();
            }
        }

        public interface CarregadorSonsMultiThreadListener{
            void onTerminouCarregarSampler(float porcenteTerminado);
            void onTerminouTodasAsThread();
        }


    }
    /**
     * Builds readable text for logging. Any value other than the three listed states gives the
     * fallback text.
     */
    public static String getPlayState(AudioTrack ad){
        String res = "PLAY ESTADO NÃO IDENTIFICADO";
        if(ad.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
            res = "AudioTrack.PLAYSTATE_PLAYING";
        }else if (ad.getPlayState()==AudioTrack.PLAYSTATE_PAUSED){
            res = "AudioTrack.PLAYSTATE_PAUSED";
        }else if(ad.getPlayState()==AudioTrack.PLAYSTATE_STOPPED){
            res = "AudioTrack.PLAYSTATE_STOPPED";
        }
        return res;
    }
    /**
     * Same approach as getPlayState, but for the initialization state of the track.
     */
    public static String getState(AudioTrack ad){
        String res = "ESTADO NÃO IDENTIFICADO";
        if(ad.getState()==AudioTrack.STATE_INITIALIZED){
            res = "AudioTrack.STATE_INITIALIZED";
        }else if (ad.getState()==AudioTrack.STATE_NO_STATIC_DATA){
            res = "AudioTrack.STATE_NO_STATIC_DATA";
        }else if(ad.getState()==AudioTrack.STATE_UNINITIALIZED){
            res = "AudioTrack.STATE_UNINITIALIZED";
        }
        return res;
    }

    /**
     * Usada para diminuir o volume lentamente enquanto a nota é tocada,
     * ao terminar a animação é parado o som.
     */
    public static class FadeThreadBotao extends Thread{

        public int streamID;
        public float volumeAtual;

        public FadeThreadBotao(int streamID, float volumeAtual) {
            this.streamID = streamID;
            this.volumeAtual = volumeAtual;
        }

        @Override
        public void run() {
            // Fifty steps, each multiplying the volume by 0.9 and then sleeping 10 ms. This leaves
            // about 0.9^50 ≈ 0.005 of the start volume after roughly half a second. An interrupt
            // skips only that step's sleep.
            for (int i = 0; i < 50; i++) {
                if(soundPool == null){
                    return;
                }
                try {
                    volumeAtual *= 0.9f;
                    soundPool.setVolume(streamID, volumeAtual, volumeAtual);
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The cast makes this call remove(Object) rather than remove by index. It returns
            // false if possivelPararStreamsFade or onStop already removed and stopped the stream,
            // which keeps the count from going down twice.
            if(fadeStreamIDs.remove((Integer)streamID)){
                soundPool.stop(streamID);
                qntStreamAtivos--;
            }

        }
    }

    /**
     * Armazena parâmetros que estão associados a chave do Som. Pode ser criado um som mock
     * (soundID INDEFINIDO) que é preenchido durante o carregamento dos sons.
     */
    static class ValorSoundMap {
        public static final int INDEFINIDO = -1;

        /**
         * Starts as INDEFINIDO and is replaced by the id from soundPool.load. A replaced id means
         * loading has been requested, not that the load-complete callback has arrived.
         */
        public int soundID;

        public boolean ehTecla;

        public ValorSoundMap(int soundID, boolean ehTecla) {
            this.soundID = soundID;
            this.ehTecla = ehTecla;
        }

        public boolean isCarregado(){
            return soundID != INDEFINIDO;
        }
    }

}
