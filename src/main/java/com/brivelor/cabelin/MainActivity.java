/*
 * Swaps one container among three screens, one per button, and opens on the first. The three
 * fragments are built once with the activity and reused, so each button click puts the same
 * instance back into the container.
 */
package com.brivelor.cabelin;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivelor.cabelin.Fragmentos.Animadas;
import com.brivelor.cabelin.Fragmentos.Criar;
import com.brivelor.cabelin.Fragmentos.Memes;

public class MainActivity extends FragmentActivity {

    // Kept, so that a screen shown again returns the view that it cached.
    Fragment[] telas = {new Memes(), new Animadas(), new Criar()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] botoes = {R.id.memes, R.id.animadas, R.id.criar};
        for (int i = 0; i < botoes.length; i++) {
            // A final local per pass gives each listener its own screen to capture.
            final Fragment tela = telas[i];
            findViewById(botoes[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(tela);
                }
            });
        }
        mostrar(telas[0]);
    }

    void mostrar(Fragment tela) {
        // replace removes whatever screen the container holds, and commit only schedules the
        // change, so it lands when the main looper next runs.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.container, tela).commit();
    }
}
