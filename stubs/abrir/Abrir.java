// Opens the app here: MainActivity in Robolectric, its host on this machine, against the sticker
// server stand-in (stubs/Servidor.java), and prints the rows that each screen's list shows. Run by
// the README's command; the test run leaves it out.
package com.brivelor.cabelin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class Abrir {

    @Test
    public void abrir() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] botoes = {R.id.memes, R.id.animadas, R.id.criar};
        for (int botao : botoes) {
            TextView nome = activity.findViewById(botao);
            nome.performClick();
            shadowOf(getMainLooper()).idle();
            System.out.println(nome.getText() + ":");
            RecyclerView lista = activity.findViewById(R.id.recyclerView);
            MainActivityTest.esperar(() -> lista.getChildCount() > 0);
            for (int i = 0; i < lista.getChildCount(); i++) {
                TextView linha = lista.getChildAt(i).findViewById(android.R.id.text1);
                TextView autor = lista.getChildAt(i).findViewById(android.R.id.text2);
                System.out.println("  " + linha.getText() + "  " + autor.getText());
            }
        }
    }
}
