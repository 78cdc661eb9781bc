package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.FunctionUtil;

import java.util.logging.Logger;

/**
 * This class is used to save the information about the host organ. It contains
 * all the information necessary for dormancy and late dormancy.
 * 
 */

public class HostOrgan {
	protected static final Logger logger = Logger.getLogger("metastase.base.hostorgan");

	/**
	 * This constructor creates a new host organ without dormancy or late dormancy.
	 * 
	 * @param name
	 *            name of the organ
	 * @param printFileForHostOrgan
	 */
	public HostOrgan(String name, boolean printFileForHostOrgan) {
		this(name, null, null, null, printFileForHostOrgan);
	}

	/**
	 * This constructor creates a new host organ and sets the dormancy parameter.
	 * This organ has no late dormancy.
	 * 
	 * @param name
	 *            name of the organ
	 * @param dormancy
	 *            dormancy parameter of the host organ
	 * @param printFileForHostOrgan
	 */
	public HostOrgan(String name, Distribution dormancy, boolean printFileForHostOrgan) {
		this(name, dormancy, null, null, printFileForHostOrgan);
	}

	/**
	 * This constructor creates a new host organ and sets the dormancy parameter as
	 * well as the late dormancy parameter.
	 * 
	 * @param name
	 *            name of the organ
	 * @param dormancy
	 *            dormancy parameter of the host organ
	 * @param lateDormancySpecification
	 *            distribution of the size of the cell population in the organ at
	 *            which it enters the late dormancy phase
	 * @param lateDormancyDurationSpecification
	 *            duration of the late dormancy phase
	 * @param printFileForHostOrgan
	 */
	public HostOrgan(String name, Distribution dormancy, Distribution lateDormancySpecification,
			Distribution lateDormancyDurationSpecification, boolean printFileForHostOrgan) {
		this.name = name;
		// Dormancy and late dormancy duration are converted to minutes. The late dormancy size is
		// a cell count and is stored unconverted.
		this.dormancy = FunctionUtil.convertToMinutes(dormancy);
		// Late dormancy needs both a size and a duration. Supplying only one is rejected, so the
		// two fields are either both set or both null.
		if ((lateDormancyDurationSpecification == null && lateDormancySpecification == null)
				|| (lateDormancyDurationSpecification != null && lateDormancySpecification != null)) {
			this.lateDormancySize = lateDormancySpecification;
			this.lateDormancyDuration = FunctionUtil.convertToMinutes(lateDormancyDurationSpecification);
		} else {
			throw new IllegalArgumentException(
					"lateDormancySize and lateDormancyDuration must both be either stated or null");
		}
		this.printFileForHostOrgan = printFileForHostOrgan;
	}

	/**
	 * The name of the organ.
	 */
	private String name;

	/**
	 * The dormancy parameter of the organ.
	 */
	private Distribution dormancy;

	/**
	 * The late dormancy parameter for switching into the late dormancy phase of the
	 * organ. The input stands for a distribution.
	 */
	private Distribution lateDormancySize;

	/**
	 * The late dormancy parameter for the duration of the late dormancy phase of
	 * the organ.
	 */
	private Distribution lateDormancyDuration;

	private boolean printFileForHostOrgan;

	/**
	 * getter for the name of the organ.
	 * 
	 * @return The name of the organ
	 */
	public String getName() {
		return this.name;
	}

	public boolean hasDormancy() {
		if (this.dormancy == null) {
			return false;
		}
		return true;
	}

	/**
	 * Draws a dormancy time from the dormancy distribution of the organ.
	 * 
	 * @return a dormancy time of the organ
	 */
	public double computeDormancyTime() {
		if (dormancy != null) {
			return this.dormancy.getDouble();
		} else {
			// Callers are expected to check hasDormancy first, as the DiscreteCompartment
			// constructor does.
			throw new NullPointerException("No dormancy was specified");
		}
	}

	public boolean hasLateDormancy() {
		// With the constructor's rule, both fields are null or both are set, so either test alone
		// would give the same result.
		if (this.lateDormancySize == null || this.lateDormancyDuration == null) {
			return false;
		}
		return true;
	}

	/**
	 * Draws the size at which the organ switches into the late dormancy phase.
	 * 
	 * @return a rounded size of at least 1
	 */
	public long computeLateDormancySize() {
		if (this.lateDormancySize != null) {
			long size;

			// Draws repeat until the rounded value is at least 1, so the count of draws is not
			// bounded.
			do {
				size = SpecialMath.round(this.lateDormancySize.getDouble());
			} while (size < 1);

			return size;
		} else {
			throw new NullPointerException("No late dormancy was specified");
		}
	}

	/**
	 * Draws the duration of the late dormancy phase of the organ.
	 * 
	 * @return a duration of the late dormancy phase
	 */
	public double computeLateDormancyDuration() {
		// Checking lateDormancySize is enough here because the constructor sets both late dormancy
		// fields or neither.
		if (this.lateDormancySize != null) {
			return this.lateDormancyDuration.getDouble();
		} else {
			throw new NullPointerException("No late dormancy was specified");
		}
	}

	public boolean isPrintFileForHostOrgan() {
		return printFileForHostOrgan;
	}

	@Override
	public String toString() {
		return "HostOrgan [name=" + name + ", dormancy=" + dormancy + ", lateDormancySize=" + lateDormancySize
				+ ", lateDormancyDuration=" + lateDormancyDuration + ", printFileForHostOrgan=" + printFileForHostOrgan
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 29;
		int result = 1;
		result = prime * result + ((dormancy == null) ? 0 : dormancy.hashCode());
		result = prime * result + ((lateDormancyDuration == null) ? 0 : lateDormancyDuration.hashCode());
		result = prime * result + ((lateDormancySize == null) ? 0 : lateDormancySize.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Distinct constants keep the flag contributing to the hash.
		result = prime * result + (printFileForHostOrgan ? 1371 : 1537);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HostOrgan other = (HostOrgan) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (dormancy == null ? other.dormancy == null : dormancy.equals(other.dormancy))
				&& (lateDormancyDuration == null ? other.lateDormancyDuration == null
						: lateDormancyDuration.equals(other.lateDormancyDuration))
				&& (lateDormancySize == null ? other.lateDormancySize == null
						: lateDormancySize.equals(other.lateDormancySize))
				&& printFileForHostOrgan == other.printFileForHostOrgan;
	}
}
