package cat.gencat.pica.api.peticio.core.engine.sftp.impl.vfs;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;

/**
 * Factoria para obtener instancias de VFSSFtp para el intercambio de mensajes
 * via SFTP
 */
public class VFSSFtpFactory {

	private VFSSFtpFactory() {
	}

	public static VFSSFtpAsincron getVFSSFtpAsincronServiceInstance(Requeridor req,
		ProducteModalitat prodMod) {
		VFSSFtpAsincron sftp = new VFSSFtpAsincron(req, prodMod);
		// init must run before use. It builds rutaParent and sets the SOAP 1.1 and XML defaults.
		sftp.init();
		return (sftp);
	}
}
