/*
 * Wraps SVNKit for one repository URL and one local folder. The constructor parses the URL and
 * builds a client manager with the given credentials. getLogEntry reads the history through a
 * repository session, checkout fills the folder at a revision, and update moves an existing
 * working copy to another revision. The static block registers the file, svn and http protocol
 * factories before any URL is used.
 */
package ntut.csie.jcis.scm.core.internal;

import java.io.File;
import java.util.Collection;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Reads the log of a repository URL and checks it out or updates it, at a given revision, into
 * one working-copy folder.
 */
public class SVNControl {
	static {
		// file://, svn:// and http(s):// URLs
		FSRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		DAVRepositoryFactory.setup();
	}

	private File m_checkoutPath = null;
	private SVNURL m_url = null;
	private SVNClientManager m_clientManager = null;

	/**
	 * parseURIEncoded throws SVNException for a malformed URL; aPassword must not be null, because
	 * toCharArray is called on it.
	 */
	public SVNControl(String aCheckoutPath, String aUrl, String aUser, String aPassword) throws SVNException {
		m_checkoutPath = new File(aCheckoutPath);
		m_url = SVNURL.parseURIEncoded(aUrl);
		m_clientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true),
				SVNWCUtil.createDefaultAuthenticationManager(aUser, aPassword.toCharArray()));
	}

	/**
	 * Every log entry of the URL, oldest first.
	 */
	public SVNLogEntry[] getLogEntry() throws SVNException {
		SVNRepository theRepository = m_clientManager.createRepository(m_url, true);
		// Path "" is the URL itself, and the range from 0 to -1 (HEAD) covers every revision. The
		// two true flags ask for changed paths and strict node history, so copies are not followed
		// back.
		Collection<?> theEntries = theRepository.log(new String[] { "" }, null, 0, -1, true, true);
		return theEntries.toArray(new SVNLogEntry[theEntries.size()]);
	}

	public void checkout(long aRevision) throws SVNException {
		SVNRevision theRevision = SVNRevision.create(aRevision);
		// Peg and operative revisions are equal, so the URL is taken as it stood at that revision.
		// Depth infinity fetches everything beneath it, and false disallows unversioned
		// obstructions.
		m_clientManager.getUpdateClient().doCheckout(m_url, m_checkoutPath, theRevision,
				theRevision, SVNDepth.INFINITY, false);
	}

	public void update(long aRevision) throws SVNException {
		// Needs a working copy already in the folder, such as one made by checkout.
		m_clientManager.getUpdateClient().doUpdate(m_checkoutPath, SVNRevision.create(aRevision),
				SVNDepth.INFINITY, false, false);
	}
}
