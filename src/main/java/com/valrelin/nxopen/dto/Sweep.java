/*
 * Holds the parameters for a sweep feature: the section profile, the path as sketch references and
 * as topology objects, and whether the contour keeps its orientation.
 */
package com.valrelin.nxopen.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 扫掠特征
 * */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Sweep extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean maintainContourOrientation;

    private List<String> sketchPath;

    private List<String> profile;

    private List<Object> topoPath;
}
