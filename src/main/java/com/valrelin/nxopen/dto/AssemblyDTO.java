/*
 * Serializable data holder that pairs an assembly name with its component part entries; Lombok
 * generates the accessors, equality and both constructors.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssemblyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    //Assembly Name
    private String name;
    //Assembly Components info
    private List<PartInfoDTO> partList;
}
