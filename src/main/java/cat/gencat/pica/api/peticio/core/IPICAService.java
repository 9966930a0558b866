package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.ErrorsValidacio;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.beans.Sollicitant;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import java.util.List;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;

/**
 * Interfície del TF
 */
public interface IPICAService {

	/** Establir el Requeridor. */
	void setRequeridor(Requeridor requeridor);

	/** Establir el ProducteModalitat. */
	void setProducteModalitat(ProducteModalitat producteModalitat);

	/** Establir el Sollicitant. */
	void setSollicitant(Sollicitant sollicitant);

	/** Establir el Funcionari. */
	void setFuncionari(Funcionari funcionari);

	/** Establir el Titular. */
	void setTitular(Titular titular);

	/** Establir FormatoPeticion. */
	void setFormatPeticio(Constantes.FormatoPeticion formatPeticio) throws PICAException;

	/** Establir la Declaracio. */
	void setDadesEspecifiques(List<DadesEspecifiques> dadesEspecifiquesList);

	/** Configurar la petició. */
	void crearPeticio(String idPeticio) throws PICAException;

	/** Obtindre l'ID de la petició. */
	String getIdPeticio() throws PICAException;

	/** Obtindre la petició. */
	PeticionDocument.Peticion getPeticio() throws PICAException;

	/** Obtindre FormatoPeticion. */
	Constantes.FormatoPeticion getFormatPeticio();

	/** Obtindre XML de la petició. */
	String getPeticioXML() throws PICAException;

	/** Obtindre PFP de la petició. */
	String getPeticioPFP() throws PICAException;

	/** Obtindre errors de validació de la petició (SPEC). */
	ErrorsValidacio getErrorsValidacioPeticioEspecifica();

	/** Obtindre errors de validació de la petició (PICA). */
	ErrorsValidacio getErrorsValidacioPeticioGenerica();

	/** Obtindre errors de validació de la resposta (PICA). */
	ErrorsValidacio getErrorsValidacioRespostaGenerica();

	/** Obtindre errors de validació de la resposta (SPEC). */
	ErrorsValidacio getErrorsValidacioRespostaEspecifica();

	/**
	 * Estableix el timeout pel proxy de crida al servei.
	 */
	void setCridaTimeout(long cridaTimeout) throws PICAServiceException;

	/** Establir la versió de SOAP a utilitzar. */
	void setSOAPVersion(Constantes.SOAPVersion soapVersion) throws PICAServiceException;

}
