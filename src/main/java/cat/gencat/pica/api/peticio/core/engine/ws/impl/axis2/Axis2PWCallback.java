/*
 * Answers WSS4J password callbacks from Rampart. For each callback, it finds the requester that
 * RequeridorWarehouse holds for the callback's identifier and sets that requester's password. This
 * works only if the requester was stored before the call goes out, which the service wrappers'
 * getSincronService and getAsincronService do on every access.
 */
package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.util.RequeridorWarehouse;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Callback de contrasenyes de Rampart: respon la contrasenya del requeridor que RequeridorWarehouse
 * té per a l'usuari demanat (UsernameToken i clau de signatura).
 */
public class Axis2PWCallback implements CallbackHandler {

    /**
     * {@inheritDoc}
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // A callback of any other type aborts the whole batch.
        for (Callback callback : callbacks) {
            if (!(callback instanceof WSPasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            WSPasswordCallback pwcb = (WSPasswordCallback) callback;
            Requeridor req = RequeridorWarehouse.getInstance().getRequeridor(pwcb.getIdentifier());
            // An unknown user fails with an IOException instead of leaving the password unset.
            if (req == null) {
                throw new IOException("No hi ha cap requeridor per a l'usuari " + pwcb.getIdentifier());
            }
            pwcb.setPassword(req.getPassword());
        }
    }
}
