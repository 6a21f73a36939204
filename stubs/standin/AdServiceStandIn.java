package standin;

import com.badlogic.gdx.Gdx;
import com.dravefen.orbitals.OrbGame;

/**
 * Stand-in for the platform's ad service, which is not rebuilt here: it shows no ad, it only logs
 * each interstitial the game asks for.
 */
public class AdServiceStandIn implements OrbGame.AdService {

    @Override
    public void showInterstitial() {
        Gdx.app.log("AdServiceStandIn", "interstitial ad shown");
    }
}
