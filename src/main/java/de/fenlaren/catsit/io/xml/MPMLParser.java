package de.fenlaren.catsit.io.xml;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.machine.Technical;

import java.util.List;

/**
 * Common interface of parsers used to load single mpml-objects specified by
 * their ID.
 * 
 * 
 */
public interface MPMLParser {

	/**
	 * Provides {@link Compartment} data specified by its ID.
	 * 
	 * @param id
	 *            for pulling an {@link Compartment}
	 * @return the requested {@link Compartment} object
	 */
	public Compartment getCompartment(String id) throws ParserException;

	/**
	 * Offers {@link Technical} data specified by attached {@link Compartment}s
	 * giving with the ID.
	 * 
	 * @param compartmentID
	 *            for connecting a {@link Technical} with its pulled
	 *            {@link Compartment}s
	 * @return the {@link Technical} requested by the compartmentID
	 */
	public Technical getTechnical(String compartmentID) throws ParserException;

	/**
	 * Provides a List of all {@link HostOrgan}s from an xml file.
	 * 
	 * @return all {@link HostOrgan}s given in an xml file
	 */
	public List<HostOrgan> getHostOrgans() throws ParserException;

}
