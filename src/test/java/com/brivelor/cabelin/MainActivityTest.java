/*
 * Runs MainActivity under Robolectric against a local HTTPS MockWebServer and checks which screen
 * each button shows, the query each screen sends, loading the next page on scroll, the loading
 * view, and repeated requests after bad bodies, dropped connections and 500 answers. Each test
 * queues its answers in the order the app will ask. The pedidos field counts requests already
 * taken, and every wait goes through esperar, which drains the main looper while polling.
 */
package com.brivelor.cabelin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivelor.cabelin.Fragmentos.Animadas;
import com.brivelor.cabelin.Fragmentos.Criar;
import com.brivelor.cabelin.Fragmentos.Memes;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The sticker server's name points here (see surefire's argLine); each test decides its answers.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MockWebServer server = new MockWebServer();
    MainActivity activity;
    int pedidos;

    @Before
    public void setUp() throws Exception {
        // The default SSL context's socket factory serves HTTPS, and false means no proxy tunnel.
        server.useHttps(SSLContext.getDefault().getSocketFactory(), false);
        server.start(443);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The end is exclusive and ids follow the index, so packs("Memes", 0, 2) gives two objects
     * named "Memes 0" and "Memes 1", each with publisher "Autor".
     */
    static String packs(String nome, int de, int ate) {
        return IntStream.range(de, ate).mapToObj(i -> "{\"identifier\":\"" + i + "\",\"name\":\"" + nome + " " + i
                + "\",\"publisher\":\"Autor\",\"stickers\":[\"1.webp\"]}").collect(Collectors.joining(",", "[", "]"));
    }

    void responder(String corpo) {
        // MockWebServer hands out queued answers in order, one per request, whichever screen sends
        // it.
        server.enqueue(new MockResponse().setBody(corpo));
    }

    // The next request that the app sends; the main looper runs meanwhile, as retries start there.
    HttpUrl pedido() throws InterruptedException {
        // After two requests have been taken, the third call waits for a count of at least 3, so
        // takeRequest does not block.
        int n = ++pedidos;
        esperar(() -> server.getRequestCount() >= n);
        return server.takeRequest().getRequestUrl();
    }

    static void esperar(BooleanSupplier feito) throws InterruptedException {
        // Polling stops after at most 500 passes of 20 ms, about ten seconds. Each pass idles the
        // main looper so posted results and retries can run.
        for (int i = 0; i < 500 && !feito.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // If the condition never held, the test fails here.
        assertTrue(feito.getAsBoolean());
    }

    void abrir() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first screen is already attached.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    RecyclerView lista() {
        return activity.findViewById(R.id.recyclerView);
    }

    View loading() {
        return activity.findViewById(R.id.loading);
    }

    // Waits until the list holds that many rows and shows the first one.
    void mostra(int linhas, String primeira) throws InterruptedException {
        // A child count is also required because the adapter can reach the count before layout has
        // created any row views.
        esperar(() -> lista().getAdapter().getItemCount() == linhas && lista().getChildCount() > 0);
        assertEquals(primeira, ((TextView) lista().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    // From the top, so that the list moves and comes to rest at its end even if it was there.
    void rolarAteOFim() {
        lista().scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // With 10 rows the target is position 9, and idling lets the smooth scroll run to the end.
        lista().smoothScrollToPosition(lista().getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    void clicar(int botao) {
        // Idling after the click lets the fragment transaction commit before the caller checks the
        // screen.
        activity.findViewById(botao).performClick();
        shadowOf(getMainLooper()).idle();
    }

    Object tela() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // Shows another screen and that one again until the app has sent a new request.
    void voltarAte(int outra, int botao) throws InterruptedException {
        // n is the number of the next request. Each polling pass switches away and back again
        // until that request arrives.
        int n = pedidos + 1;
        esperar(() -> {
            clicar(outra);
            clicar(botao);
            return server.getRequestCount() >= n;
        });
    }

    @Test
    public void abreEmMemesECadaBotaoMostraSuaTela() throws Exception {
        // Answers are queued in the order the screens are visited: Memes, Animadas, then Criar.
        responder(packs("Memes", 0, 10));
        responder(packs("Animada", 0, 3));
        responder("[{\"name\":\"Criar pack\"}]");
        abrir();

        assertEquals("Memes", ((Button) activity.findViewById(R.id.memes)).getText().toString());
        assertEquals("Animadas", ((Button) activity.findViewById(R.id.animadas)).getText().toString());
        assertEquals("Criar", ((Button) activity.findViewById(R.id.criar)).getText().toString());
        Object memes = tela();
        assertTrue(memes instanceof Memes);
        assertEquals("static", pedido().queryParameter("type"));
        mostra(10, "Memes 0");
        View anuncio = activity.findViewById(R.id.madv);
        assertTrue(anuncio.isShown() && anuncio.getHeight() > 0);

        clicar(R.id.animadas);
        assertTrue(tela() instanceof Animadas);
        assertEquals("animated", pedido().queryParameter("type"));
        mostra(3, "Animada 0");
        assertTrue(activity.findViewById(R.id.madv).isShown());

        clicar(R.id.criar);
        assertTrue(tela() instanceof Criar);
        assertEquals("/new_stickers/utilidades/", pedido().encodedPath());
        mostra(1, "Criar pack");
        // The Criar screen has no ad view at all.
        assertEquals(null, activity.findViewById(R.id.madv));

        // Memes comes back with the page that it had loaded, and asks for nothing.
        clicar(R.id.memes);
        // This is the same instance as before, since MainActivity keeps its fragments.
        assertSame(memes, tela());
        mostra(10, "Memes 0");
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void memesCarregaAProximaPaginaAoRolarAteOFim() throws Exception {
        responder(packs("Memes", 0, 10));
        abrir();
        assertEquals("0", pedido().queryParameter("i"));
        mostra(10, "Memes 0");
        assertEquals(View.GONE, loading().getVisibility());

        // The 300 ms delay keeps the request in flight so the loading view can be seen while it
        // waits.
        server.enqueue(new MockResponse().setBody(packs("Memes", 10, 20)).setBodyDelay(300, TimeUnit.MILLISECONDS));
        rolarAteOFim();
        assertEquals(View.VISIBLE, loading().getVisibility());
        // The offset equals the 10 rows already loaded.
        assertEquals("10", pedido().queryParameter("i"));
        esperar(() -> lista().getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, loading().getVisibility());
    }

    @Test
    public void memesPedeDeNovoUmCorpoQueNaoEUmaLista() throws Exception {
        // An HTML body is not a JSON array. The next assertions expect offset 0 to be requested
        // again and the second answer to fill the list.
        responder("<html>erro</html>");
        responder(packs("Memes", 0, 10));
        abrir();
        assertEquals("0", pedido().queryParameter("i"));
        assertEquals("0", pedido().queryParameter("i"));
        mostra(10, "Memes 0");
    }

    @Test
    public void memesEscondeOLoadingAposUmaFalhaEPedeDeNovoAoRolar() throws Exception {
        responder(packs("Memes", 0, 10));
        abrir();
        pedido();
        mostra(10, "Memes 0");

        // The connection drops once the request is read, so no response arrives.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        rolarAteOFim();
        assertEquals("10", pedido().queryParameter("i"));
        esperar(() -> loading().getVisibility() == View.GONE);

        server.enqueue(new MockResponse().setResponseCode(500));
        // After the failure, scrolling again asks for the same offset 10.
        rolarAteOFim();
        assertEquals("10", pedido().queryParameter("i"));
        esperar(() -> loading().getVisibility() == View.GONE);

        responder(packs("Memes", 10, 12));
        rolarAteOFim();
        assertEquals("10", pedido().queryParameter("i"));
        // That is 10 earlier rows plus the 2 rows just answered.
        esperar(() -> lista().getAdapter().getItemCount() == 12);
    }

    @Test
    public void criarPedeDeNovoUmCorpoQueNaoEUmaLista() throws Exception {
        // Memes gets an empty list, so it is awaited by the hidden loading view, since mostra
        // needs rows.
        responder("[]");
        responder("nada");
        responder("[{\"name\":\"Criar pack\"}]");
        abrir();
        pedido();
        esperar(() -> loading().getVisibility() == View.GONE);

        clicar(R.id.criar);
        assertEquals("/new_stickers/utilidades/", pedido().encodedPath());
        assertEquals("/new_stickers/utilidades/", pedido().encodedPath());
        mostra(1, "Criar pack");
    }

    @Test
    public void animadasECriarPedemDeNovoAoVoltarAposUmaFalha() throws Exception {
        responder(packs("Memes", 0, 10));
        abrir();
        pedido();
        mostra(10, "Memes 0");

        // The first Animadas request gets a 500. It is asked again only after switching to Memes
        // and back, and Memes sends nothing because it has already loaded.
        server.enqueue(new MockResponse().setResponseCode(500));
        responder(packs("Animada", 0, 3));
        clicar(R.id.animadas);
        pedido();
        esperar(() -> loading().getVisibility() == View.GONE);
        voltarAte(R.id.memes, R.id.animadas);
        assertEquals("0", pedido().queryParameter("i"));
        mostra(3, "Animada 0");

        // Criar fails twice, by a dropped connection and then a 500, and each retry needs its own
        // trip to Animadas and back.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setResponseCode(500));
        responder("[{\"name\":\"Criar pack\"}]");
        clicar(R.id.criar);
        pedido();
        voltarAte(R.id.animadas, R.id.criar);
        pedido();
        voltarAte(R.id.animadas, R.id.criar);
        assertEquals("/new_stickers/utilidades/", pedido().encodedPath());
        mostra(1, "Criar pack");
    }
}
